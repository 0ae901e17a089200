/*
 * Checks that the account SDK's log calls reach the logger the host installs. The logger gets a
 * tag built from an SDK prefix, the level letter and the caller's tag, with extra pairs added to
 * the message. A second test checks that a profiler record reaches the host monitor as an event.
 * The installed logger is static, so tearDown clears it after each test.
 */
package com.bytedance.trae.account

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.log.api.IUserLogger
import com.bytedance.trae.startConsented
import com.ss.android.AccountProfiler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account SDK's log goes to the host's logger; profiler records are reported as events. */
@RunWith(RobolectricTestRunner::class)
class AccountLoggingTest {
    @After
    fun tearDown() = AccountLog.updateUserLogger(null)

    @Test
    fun logLinesReachTheHostsLoggerTagged() {
        val lines = mutableListOf<Triple<String, String, Throwable?>>()
        // Only i and w record anything, so the two lines the test writes are the only entries in
        // lines.
        AccountLog.updateUserLogger(object : IUserLogger {
            override fun v(tag: String, msg: String) {}
            override fun d(tag: String, msg: String) {}
            override fun i(tag: String, msg: String) { lines += Triple(tag, msg, null) }
            override fun w(tag: String, msg: String, throwable: Throwable?) { lines += Triple(tag, msg, throwable) }
            override fun e(tag: String, msg: String, throwable: Throwable?) {}
        })
        val failure = IllegalStateException("x")

        AccountLog.w("Login", "failed", failure)
        // The extra key-value pairs are appended to the message after a newline, and the second
        // assertion checks this without fixing their exact format.
        AccountLog.i("Login", "state", "step" to 2)

        assertEquals("BDAccountSDK/W/Login", lines[0].first)
        assertEquals("failed", lines[0].second)
        assertSame(failure, lines[0].third)
        assertEquals("BDAccountSDK/I/Login", lines[1].first)
        assertEquals(true, lines[1].second.startsWith("state\n") && "step" in lines[1].second)
    }

    @Test
    fun profilerRecordsAreReportedToTheMonitor() {
        // The consented start sets up the account SDK, whose configuration withHostMonitor reads
        // back before adding the monitor.
        startConsented()
        val monitor = RecordingMonitor()
        withHostMonitor(monitor)

        // The event name joins the profiler's name and the record's name, so "login" and "start"
        // give "Profiler_login_start"; warn() appears in the event as event_level 1.
        AccountProfiler("login").newRecord("start").addParam("step", 1).warn().logAndReport()

        val event = monitor.named("Profiler_login_start").single()!!
        assertEquals(1, event.getInt("step"))
        assertEquals(1, event.getInt("event_level"))
    }
}
