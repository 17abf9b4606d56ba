/*
 * Checks the network monitor under Robolectric by setting the connectivity manager's active
 * network and capabilities through its shadow, then calling the registered network callback by
 * hand. The connection type follows whatever capabilities are current when it is read, while
 * availability and the recorded change list move only with the callback calls.
 */
package com.bugsnag.android

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivityManager = app.getSystemService(ConnectivityManager::class.java)!!
    private val shadow = shadowOf(connectivityManager)

    /**
     * Sets a connected active network info of the given type and gives the active network
     * capabilities with that single transport.
     */
    private fun connect(type: Int, transport: Int) {
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadow.setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    @Test
    fun reportsTheConnectionTypeAndTheDefaultNetworkComingAndGoing() {
        val changes = mutableListOf<Boolean>()
        val monitor = NetworkMonitor(app) { changes += it }
        monitor.register()
        // single() fails unless register added exactly one callback.
        val callback = shadow.networkCallbacks.single()

        // With no active network the type reads "none" before any callback has run.
        shadow.setActiveNetworkInfo(null)
        assertFalse(monitor.isAvailable)
        assertEquals("none", monitor.connectionType)

        connect(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI)
        callback.onAvailable(connectivityManager.activeNetwork!!)
        assertTrue(monitor.isAvailable)
        assertEquals("wifi", monitor.connectionType)
        // No callback here: the type changes with the new capabilities alone.
        connect(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals("cellular", monitor.connectionType)
        connect(ConnectivityManager.TYPE_ETHERNET, NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals("ethernet", monitor.connectionType)

        callback.onLost(connectivityManager.activeNetwork!!)
        assertFalse(monitor.isAvailable)
        callback.onAvailable(connectivityManager.activeNetwork!!)
        callback.onUnavailable()
        assertFalse(monitor.isAvailable)
        // One entry per callback call: available, lost, available again, unavailable.
        assertEquals(listOf(true, false, true, false), changes)
    }
}
