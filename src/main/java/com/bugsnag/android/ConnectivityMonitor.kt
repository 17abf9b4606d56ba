/*
 * Exposes network availability, connection type and a register call for implementations.
 */
package com.bugsnag.android

internal interface ConnectivityMonitor {
    val isAvailable: Boolean

    val connectionType: String

    fun register()
}
