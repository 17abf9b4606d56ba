/*
 * Tracks connectivity through a default-network callback, which keeps the latest network in
 * activeNetwork and pushes true or false to the optional listener on each change. isAvailable
 * reads only that cached field, so it stays false until register has run and the first onAvailable
 * arrives. connectionType ignores the cache and asks ConnectivityManager afresh each time.
 */
package com.bugsnag.android

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class CallbackNetworkMonitor internal constructor(
    private val connectivityManager: ConnectivityManager,
    listener: ((Boolean) -> Unit)?
) : ConnectivityMonitor {

    private val callback: ConnectivityManager.NetworkCallback = NetworkCallbackAdapter(listener)

    /**
     * Written from the network callbacks and read from other threads, so volatile makes each write
     * visible to readers.
     */
    @Volatile
    var activeNetwork: Network? = null

    override fun register() {
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override val isAvailable: Boolean
        get() = activeNetwork != null

    override val connectionType: String
        get() {
            val capabilities = connectivityManager.activeNetwork?.let {
                connectivityManager.getNetworkCapabilities(it)
            }

            // Transports are tested in order, so a network reporting both wifi and cellular yields
            // wifi, and one with none of the three yields unknown.
            return when {
                capabilities == null -> "none"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "unknown"
            }
        }

    private inner class NetworkCallbackAdapter(
        private val listener: ((Boolean) -> Unit)?
    ) : ConnectivityManager.NetworkCallback() {

        override fun onUnavailable() {
            super.onUnavailable()
            activeNetwork = null
            listener?.invoke(false)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            activeNetwork = null
            listener?.invoke(false)
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            activeNetwork = network
            listener?.invoke(true)
        }
    }
}
