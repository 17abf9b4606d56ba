/*
 * Holds a no-op String handler for callbacks whose input is ignored.
 */
package com.rensatra.core.manager.ui.createorder.menu

internal object IgnoreTextConsumer {
    fun ignoreText(text: String) {
    }
}
