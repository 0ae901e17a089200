/*
 * Drives an IntranetProbeCoordinator whose probe is IntranetProber.isRegionalReachable against
 * LocalBackend, first while it answers and then after it stops. isApplicable always returns true,
 * so only the probe's outcome decides what check returns and what reachability holds.
 */
package com.bytedance.trae.network

import com.bytedance.trae.backend.LocalBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntranetProbeTest {
    @Test
    fun probeFollowsWhetherTheRegionalBackendAnswers() = runBlocking {
        val backend = LocalBackend().start()
        val coordinator = IntranetProbeCoordinator(
            scope = CoroutineScope(Dispatchers.IO),
            isApplicable = { true },
            probe = { IntranetProber.isRegionalReachable() },
        )
        assertTrue(coordinator.check("test"))
        assertEquals(IntranetReachability.Reachable, coordinator.reachability.value)

        // The address is kept across shutdown so the second probe targets it with no server behind
        // it.
        val address = DebugSettings.backendBaseUrl
        backend.shutdown()
        DebugSettings.backendBaseUrl = address
        try {
            assertFalse(coordinator.check("test"))
            assertEquals(IntranetReachability.Unreachable, coordinator.reachability.value)
        } finally {
            // Cleared in finally so a failed assertion cannot leave the override for other tests.
            DebugSettings.backendBaseUrl = null
        }
    }
}
