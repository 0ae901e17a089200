/*
 * Checks that the process age in clock ticks is computed from the start time in the process's
 * /proc stat line and the elapsed realtime clock. It does this by moving the Robolectric clock to
 * a known number of ticks past the real start.
 */
package com.bytedance.apm.launch

import android.os.SystemClock
import com.bytedance.apm.util.CommonMonitorUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProcessStartupTimeTest {

    @Test
    fun processAgeIsReadFromItsStatLine() {
        val pid = ProcessHandle.current().pid().toInt()
        // Field 22 of the process's own stat line: its start, in ticks since boot.
        val startTicks = File("/proc/$pid/stat").readText().split(" ")[21].toLong()
        val ticksPerSecond = CommonMonitorUtil.getScClkTck(100L)
        // The host clock is set 500 ticks past that start.
        val nowMillis = (startTicks + 500) * 1000 / ticksPerSecond
        // Advances the shadow clock by the gap to that time, so elapsedRealtime reads exactly
        // nowMillis.
        ShadowSystemClock.advanceBy(Duration.ofMillis(nowMillis - SystemClock.elapsedRealtime()))

        assertEquals(500L, ProcessStartupTime.getProcessStartupTimeInJiffies(pid))
        // A pid with no stat file gives -1.
        assertEquals(-1L, ProcessStartupTime.getProcessStartupTimeInJiffies(Int.MAX_VALUE))
    }
}
