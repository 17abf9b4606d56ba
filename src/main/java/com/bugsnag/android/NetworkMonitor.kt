/*
 * Chooses a connectivity implementation by platform level and forwards every ConnectivityMonitor
 * member to it, so callers see one type whichever is used. The listener is handed to the chosen
 * monitor unchanged.
 */
package com.bugsnag.android

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

internal class NetworkMonitor(
    context: Context,
    listener: ((Boolean) -> Unit)?
) : ConnectivityMonitor {
    private val connectivityManager = context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager

    // Network callbacks where the platform supports them, the connectivity broadcast otherwise
    private val monitor = when {
        // N is API level 24, where registerDefaultNetworkCallback first exists.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            CallbackNetworkMonitor(connectivityManager, listener)
        }
        else -> BroadcastNetworkMonitor(context, connectivityManager, listener)
    }

    override val isAvailable: Boolean
        get() = monitor.isAvailable

    override val connectionType: String
        get() = monitor.connectionType

    override fun register() = monitor.register()
}
