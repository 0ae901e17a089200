package com.bytedance.apm.launch

import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.lang.management.ManagementFactory
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProcessStartupTimeTest {

    @Test
    fun processAgeIsReadFromItsStatLine() {
        // The host clock starts near zero: move it to the machine's real time since boot.
        val bootMillis = (File("/proc/uptime").readText().substringBefore(' ').toDouble() * 1000).toLong()
        ShadowSystemClock.advanceBy(Duration.ofMillis(bootMillis - SystemClock.elapsedRealtime()))

        val ticks = ProcessStartupTime.getProcessStartupTimeInJiffies(ProcessHandle.current().pid().toInt())

        val ageMillis = ticks * 10
        val jvmUptime = ManagementFactory.getRuntimeMXBean().uptime
        assertTrue("age $ageMillis ms, jvm up $jvmUptime ms", ageMillis in 0..jvmUptime + 2000)
        assertEquals(-1L, ProcessStartupTime.getProcessStartupTimeInJiffies(Int.MAX_VALUE))
    }
}
