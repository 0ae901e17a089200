/*
 * Tests the network status monitor using Robolectric's connectivity shadows. In the first test, a
 * Wi-Fi network exists before the monitor starts. A cellular network is then added and reported as
 * available, and the listener must get a single combined type. In the second test, the monitor is
 * started, stopped and started again, and a SIM state broadcast must still reach its listener
 * exactly once. Both tests stop any monitor left running from earlier and stop their own in
 * finally.
 */
package com.bytedance.badger.collect.impl.monitor

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkStatusMonitorTest {

    @Test
    fun aCellularNetworkJoiningWifiReachesTheListenerWithTheNewType() {
        val context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadowCm = shadowOf(cm)
        shadowCm.clearAllNetworks()
        // Registers a connected network with both legacy type info and transport capabilities, so
        // the old and new query APIs both see it.
        fun addNetwork(id: Int, type: Int, transport: Int) {
            val network = ShadowNetwork.newInstance(id)
            shadowCm.addNetwork(network, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
            shadowCm.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(transport)
            })
        }
        // Only Wi-Fi is present when the monitor starts, so the cellular network added below is
        // the change.
        addNetwork(1, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI)

        val types = mutableListOf<String>()
        // A monitor an earlier start left running (the security SDK's pseudo-code listener) is
        // bound to that start's context.
        if (NetworkStatusMonitor.isStarted()) NetworkStatusMonitor.getInstance(context).stop()
        val monitor = NetworkStatusMonitor.getInstance(context)
        monitor.setOnNetworkChangeListener { types += it }
        monitor.start()
        try {
            addNetwork(2, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR)
            // The shadow does not fire callbacks on its own, so onAvailable is invoked by hand on
            // every registered callback.
            shadowCm.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(2)) }
            val deadline = System.currentTimeMillis() + 30_000
            // Sleeps and idles the main looper in turn for up to 30 s, so that work posted there
            // runs. The assertion after the loop also catches an extra report.
            while (types.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(listOf("NETWORK_TYPE_WIFI_AND_MOBILE"), types)
        } finally {
            monitor.stop()
        }
    }

    @Test
    fun aMonitorStartedAgainAfterStopStillReportsTheSimBecomingReady() {
        val context = RuntimeEnvironment.getApplication()
        if (NetworkStatusMonitor.isStarted()) NetworkStatusMonitor.getInstance(context).stop()
        val monitor = NetworkStatusMonitor.getInstance(context)
        var simChanges = 0
        monitor.setOnSimCardChangeListener { simChanges++ }
        // Start, stop, start: the second start must register the SIM receiver again.
        monitor.start()
        monitor.stop()
        monitor.start()
        try {
            // The extra ss set to READY marks the SIM as ready.
            context.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"))
            val deadline = System.currentTimeMillis() + 30_000
            while (simChanges == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // A count of exactly one also shows that the receiver from the first start is not
            // still registered alongside the new one.
            assertEquals(1, simChanges)
        } finally {
            monitor.stop()
        }
    }
}
