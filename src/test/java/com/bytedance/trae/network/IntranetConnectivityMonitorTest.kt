/*
 * Checks that IntranetConnectivityMonitor probes only when the installed provider reports a
 * bytecloud login, and that a failed probe turns its shared reachability state to Unreachable. The
 * monitor and HostResolver are process-wide objects, so tearDown installs a non-bytecloud
 * provider, clears the backend override and resets the monitor for the next test.
 */
package com.bytedance.trae.network

import com.bytedance.trae.backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntranetConnectivityMonitorTest {
    private class Login(override val isBytecloudLogin: Boolean) : LoginContextProvider {
        override val aiRegion = AiRegion.CN
    }

    @After
    fun tearDown() {
        DebugSettings.backendBaseUrl = null
        HostResolver.setLoginContextProvider(Login(false))
        IntranetConnectivityMonitor.reset()
    }

    @Test
    fun probesOnlyForBytecloudLoginAndReportsAnUnreachableBackend() = runBlocking {
        // The backend's address is read while it runs and written back after shutdown, which
        // leaves the override on an address where nothing answers.
        val backend = LocalBackend().start()
        val address = DebugSettings.backendBaseUrl
        backend.shutdown()
        DebugSettings.backendBaseUrl = address

        // not a bytecloud login: no probe, reachable, state Unknown
        HostResolver.setLoginContextProvider(Login(false))
        assertTrue(IntranetConnectivityMonitor.check(IntranetConnectivityMonitor.SOURCE_NETWORK_CHANGED))
        assertEquals(IntranetReachability.Unknown, IntranetConnectivityMonitor.reachability.value)

        HostResolver.setLoginContextProvider(Login(true))
        assertFalse(IntranetConnectivityMonitor.check(IntranetConnectivityMonitor.SOURCE_REQUEST_TIMEOUT))
        assertEquals(IntranetReachability.Unreachable, IntranetConnectivityMonitor.reachability.value)
    }
}
