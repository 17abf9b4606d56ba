/*
 * Holds a no-op Int handler for callbacks whose input is ignored.
 */
package com.rensatra.core.manager.ui.createorder.menu

internal object IgnoreIntConsumer {
    fun ignoreValue(value: Int) {
    }
}
