/*
 * Two choices for the order's customer location: an existing one or a new one.
 */
package com.rensatra.core.manager.ui.createorder.item

enum class CustomerLocationMode {
    NEW,
    EXISTING
}
