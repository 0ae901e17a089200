/*
 * Exercises KmpALog.upload against a local backend. Lines are logged in three separate wall-clock
 * seconds, and uploading a one-second window must send only the middle line, written as level
 * letter, tag and key=value pairs. A second test points the backend URL at a server that has
 * already shut down and expects the callback to answer false. Both tests block on a latch until
 * the callback reports.
 */
package com.bytedance.trae.kmp.log

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KmpALogUploadTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun uploadSendsTheLinesLoggedInsideTheWindowOnly() {
        startConsented()

        KmpALog.info("LogTest", "before")
        // The window bounds are whole seconds, so each line is put in its own second: for example
        // "before" at 99, "inside" at 100 and "after" at 101, and the window from 100 to 100 holds
        // only the middle line.
        val inside = nextSecond()
        KmpALog.warn("LogTest", "inside", mapOf("n" to 1))
        nextSecond()
        KmpALog.info("LogTest", "after")

        // The one-slot array lets the callback lambda store its answer, and await on the latch
        // orders that write before the reads below.
        val outcome = arrayOfNulls<Boolean>(1)
        val done = CountDownLatch(1)
        KmpALog.upload("feedback", inside, inside) { outcome[0] = it; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertEquals(true, outcome[0])
        val (scene, lines) = backend.alogUploads.single()
        assertEquals("feedback", scene)
        // Passing lines as the message prints the whole upload when the check fails.
        assertTrue(lines, "W/LogTest: operation=inside n=1" in lines)
        assertFalse(lines, "operation=before" in lines)
        assertFalse(lines, "operation=after" in lines)
    }

    @Test
    fun uploadAnswersFalseWhenTheBackendIsUnreachable() {
        startConsented()
        KmpALog.info("LogTest", "line")
        val now = System.currentTimeMillis() / 1000L
        // Starting the server and shutting it down at once gives a URL that nothing listens on, so
        // the request cannot connect.
        val stopped = LocalBackend().start()
        stopped.shutdown()
        com.bytedance.trae.network.DebugSettings.backendBaseUrl = stopped.url("/")

        val outcome = arrayOfNulls<Boolean>(1)
        val done = CountDownLatch(1)
        // A window of one second on either side of now covers the line just logged, so the upload
        // has something to send.
        KmpALog.upload("feedback", now - 1, now + 1) { outcome[0] = it; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(false, outcome[0])
    }

    /** Waits for the wall clock's next second and answers it. */
    private fun nextSecond(): Long {
        // Polls every 10 ms until the integer second changes, then returns the new second.
        val now = System.currentTimeMillis() / 1000L
        while (System.currentTimeMillis() / 1000L == now) Thread.sleep(10)
        return System.currentTimeMillis() / 1000L
    }
}
