/*
 * Exercises MessageRecorder, which times main-looper dispatches through the platform
 * Looper.Observer it installs. Each test calls start, then requestFullMode, then drives dispatches
 * by calling that observer directly. dumpMessages writes the current and past messages into a
 * directory and loadFiles reads them back into a report, so a dump taken mid-dispatch shows the
 * message still in flight. The last test feeds a prepared report to pushAnrDataToCrashBody to
 * check which message an ANR is blamed on.
 */
package com.bytedance.crash.looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MessageRecorderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Stops recording after every test, including failed ones, so each test begins from its own
     * start call.
     */
    @After
    fun tearDown() = MessageRecorder.stop()

    /** The host looper's observer, which the platform calls around each dispatch. */
    private fun looperObserver(): Looper.Observer =
        Looper::class.java.getDeclaredField("sObserver").apply { isAccessible = true }.get(null) as Looper.Observer

    @Test
    fun blockedMessageIsDumpedWithTheHistoryBeforeIt() {
        MessageRecorder.start()
        LooperMessageApi.requestFullMode()
        val observer = looperObserver()
        val handler = Handler(Looper.getMainLooper())

        // obtainMessage(7) sets what to 7, which is why the dumped message text is checked to end
        // in ": 7".
        val slow = handler.obtainMessage(7)
        // Each messageDispatchStarting is paired with a later messageDispatched; the 60 ms sleep
        // between them becomes this message's duration in history.
        observer.messageDispatchStarting()
        Thread.sleep(60)
        observer.messageDispatched(null, slow)

        val blocked = handler.obtainMessage(8)
        observer.messageDispatchStarting()
        Thread.sleep(120)
        val dir = tmp.newFolder()
        // The dump happens while message 8 is still dispatching and at least 120 ms in, so message
        // 8 is reported as the current message and not as history.
        MessageRecorder.dumpMessages(dir)
        observer.messageDispatched(null, blocked)

        val report = JSONObject()
        MessageRecorder.loadFiles(report, dir)
        val current = report.getJSONObject("current_message")
        assertTrue(current.getString("message").endsWith(": 8"))
        // Both the running cost and the last recorded cost must cover the 120 ms sleep.
        assertTrue(current.getLong("currentMessageCost") >= 120)
        assertTrue(current.getLong("currentMessageLastCost") >= 120)
        val history = report.getJSONArray("history_message")
        val slowEntry = (0 until history.length()).map { history.getJSONObject(it) }
            .single { it.getInt("type") == LooperMessage.TYPE_MESSAGE }
        assertTrue(slowEntry.getString("message").endsWith(": 7"))
        assertTrue(slowEntry.getLong("duration") >= 60)
        // requestFullMode is recorded in start_mode.dat as "full".
        assertEquals("full", java.io.File(dir, "start_mode.dat").readText())
    }

    @Test
    fun aDumpOnAndroid17LeavesTheNextDumpWorking() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 37 for this test and restored in finally, because it is a static
        // field seen by every other test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 37)
        try {
            MessageRecorder.start()
            LooperMessageApi.requestFullMode()
            val observer = looperObserver()
            // Two rounds are run, and the second dump must still show currentMessageCost, so one
            // dump must not stop the recorder from timing the next in-flight message.
            repeat(2) {
                observer.messageDispatchStarting()
                val dir = tmp.newFolder()
                MessageRecorder.dumpMessages(dir)
                observer.messageDispatched(null, Handler(Looper.getMainLooper()).obtainMessage(8))
                val report = JSONObject()
                MessageRecorder.loadFiles(report, dir)
                assertTrue("dump ${it + 1}: $report", report.getJSONObject("current_message").has("currentMessageCost"))
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun anrBlamesTheLongestHistoryMessageWhenTheCurrentOneWasShort() {
        // Builds one history entry of message type with its wall duration and its CPU duration.
        fun msg(message: String, duration: Long, cpu: Long) = JSONObject()
            .put("type", LooperMessage.TYPE_MESSAGE).put("message", message)
            .put("duration", duration).put("cpuDuration", cpu)
        // The current message cost 500 ms, far less than the 3000 ms history entry "slow".
        val body = JSONObject()
            .put("crash_time", 10_500L)
            .put("history_message", org.json.JSONArray().put(msg("a", 100, 50)).put(msg("slow", 3000, 2900)).put(msg("b", 200, 20)))
            .put("history_details", JSONObject().put("last_wall_time", 10_000L).put("last_cpu_time", 5_000L))
            .put("current_message", JSONObject().put("message", "cur").put("currentMessageCost", 500L))

        MessageRecorder.pushAnrDataToCrashBody(body, tmp.newFolder())

        val details = body.getJSONObject("history_details")
        assertEquals("slow", details.getString("longestMsg"))
        assertEquals("message_cpu", details.getString("longestMsgType"))
        // 6800 is last_wall_time 10000 minus the 200 ms of "b" and the 3000 ms of "slow", which is
        // when "slow" started if the entries run back to back up to last_wall_time. "message_cpu"
        // fits "slow" spending 2900 of its 3000 ms on CPU.
        assertEquals(6_800L, details.getLong("longestMsgStartWallTime"))
    }
}
