/*
 * Checks that calibrating against a server time one hour ahead of the device clock makes the
 * manager report that server time. The test calibrates a named instance and then reads through a
 * second getInstance call with the same name, so both calls must reach the same calibrated state.
 */
package com.bytedance.trae.account

import android.os.SystemClock
import com.bytedance.sdk.account.time.RealTimeManager
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The clock calibrated against the server's time keeps the server's time, across a new instance of the process. */
@RunWith(RobolectricTestRunner::class)
class RealTimeManagerTest {
    @Test
    fun theCalibratedClockFollowsTheServer() {
        val app = startConsented()
        // One hour is 3,600,000 ms, far beyond the 5,000 ms tolerance below, so a reading that
        // kept the device's own time would fail.
        val hourAhead = System.currentTimeMillis() + 3_600_000L
        RealTimeManager.getInstance("passport").calibrateTime(app, hourAhead, System.currentTimeMillis(), SystemClock.elapsedRealtime())

        val result = RealTimeManager.getInstance("passport").getCurrentTime(app)

        // Either source counts, since both report a server-based time; the test doesn't fix which
        // one is picked.
        assertTrue(result.timeSource == RealTimeManager.TIME_SOURCE_SERVER_TIME_BY_ELAPSED_REAL_TIME_DIFF ||
            result.timeSource == RealTimeManager.TIME_SOURCE_SERVER_TIME_BY_SYSTEM_TIME_DIFF)
        assertTrue(Math.abs(result.timeMillis - hourAhead) < 5_000)
        // serverTimeMillis must hold the calibration value exactly, while timeMillis may drift by
        // the milliseconds between calibrating and reading.
        assertEquals(hourAhead, result.serverTimeMillis)
    }
}
