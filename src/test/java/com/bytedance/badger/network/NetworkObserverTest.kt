/*
 * Checks that a NetworkObserver calls its listeners only when connectivity comes back after being
 * lost, and stops calling a listener once it is removed. Connectivity changes are sent as
 * broadcasts, and the main looper is idled after each one so the receiver has handled it before
 * calls is read.
 */
package com.bytedance.badger.network

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class NetworkObserverTest {

    @Test
    fun listenersHearConnectivityReturningButNotTheInitialBroadcast() {
        val context = RuntimeEnvironment.getApplication()
        var calls = 0
        val listener = NetworkReadyListener { calls++ }
        val observer = NetworkObserver(context)
        observer.observe(listener)

        fun broadcast(noConnectivity: Boolean) {
            context.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", noConnectivity))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Trace: the first broadcast leaves calls at 0, losing connectivity keeps it at 0,
        // regaining it makes 1, and after unobserve another regain stays at 1.
        broadcast(false)
        assertEquals(0, calls)
        broadcast(true)
        assertEquals(0, calls)
        broadcast(false)
        assertEquals(1, calls)

        observer.unobserve(listener)
        broadcast(false)
        assertEquals(1, calls)
    }
}
