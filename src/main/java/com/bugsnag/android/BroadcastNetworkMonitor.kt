/*
 * Reports network connectivity through the connectivity broadcast and the active NetworkInfo. Each
 * broadcast the receiver gets re-reads isAvailable and passes the result to the optional listener,
 * so nothing is delivered until register has run. isAvailable and connectionType query
 * ConnectivityManager directly on every read and keep no state of their own.
 */
package com.bugsnag.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

internal class BroadcastNetworkMonitor internal constructor(
    private val context: Context,
    private val connectivityManager: ConnectivityManager,
    listener: ((Boolean) -> Unit)?
) : ConnectivityMonitor {

    private val receiver: BroadcastReceiver = BroadcastReceiverAdapter(listener)

    override fun register() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(receiver, filter)
    }

    override val isAvailable: Boolean
        get() = connectivityManager.activeNetworkInfo.let {
            it != null && it.isConnectedOrConnecting
        }

    override val connectionType: String
        get() {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Any type other than wifi or ethernet, such as a mobile or VPN type, is reported as
            // cellular.
            return when (activeNetworkInfo?.type) {
                null -> "none"
                ConnectivityManager.TYPE_WIFI -> "wifi"
                ConnectivityManager.TYPE_ETHERNET -> "ethernet"
                else -> "cellular"
            }
        }

    private inner class BroadcastReceiverAdapter(
        private val listener: ((Boolean) -> Unit)?
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listener?.invoke(isAvailable)
        }
    }
}
