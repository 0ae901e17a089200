/*
 * Drives the secure-timestamp updater against a local backend that records each request's scene
 * and can answer as degraded. The manager's and updater's static state is reset first, so the boot
 * check sees no stored value and no earlier check. A degraded answer must then hold off a further
 * call until the main looper's clock moves past 31 minutes. After that, the request goes out and
 * its answer is stored.
 */
package com.bytedance.trae.account

import android.os.Looper
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import com.ss.android.token.SecTimeManager
import com.ss.android.token.SecTimeUpdater
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.atomic.AtomicLong

/** The secure timestamp is asked of the passport when none is stored and its answer stored; a degraded passport is left alone for a while. */
@RunWith(RobolectricTestRunner::class)
class SecTimeSyncTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aMissingSecTsIsAskedForAndADegradedPassportIsLeftAloneForAWhile() {
        val app = startConsented()
        // As a new process has it: no sec-ts kept, no check yet (earlier tests in this JVM left theirs).
        ReflectionHelpers.setStaticField(SecTimeManager::class.java, "secTimeStruct", null)
        ReflectionHelpers.getStaticField<AtomicLong>(SecTimeUpdater::class.java, "lastCheckUpdateTime").set(0)
        // With this set, the backend answers every sec-ts request in the degraded way that starts
        // the cooldown.
        backend.accountSdk.secTsDegraded = true

        SecTimeUpdater.checkAndUpdate(app, "boot_check")

        waitUntil("the sec-ts request") { backend.accountSdk.secTsScenes.isNotEmpty() }
        Thread.sleep(500) // its -1009 answer is handled and the worker comes free
        // This call falls inside the cooldown, so the scene list must still hold only boot_check.
        // The 300 ms sleep gives a request time to show up if one were wrongly sent.
        SecTimeUpdater.updateOnce("during_cooldown")
        Thread.sleep(300)
        assertEquals(listOf("boot_check"), backend.accountSdk.secTsScenes)

        backend.accountSdk.secTsDegraded = false
        // The cooldown is measured on the clock that idling the main looper advances, not by the
        // real sleeps above; 31 minutes is enough to pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        SecTimeUpdater.updateOnce("after_cooldown")
        waitUntil("the request after the cooldown") { backend.accountSdk.secTsScenes.size == 2 }
        assertEquals(listOf("boot_check", "after_cooldown"), backend.accountSdk.secTsScenes)
        // The answer is stored with its server time and log id.
        waitUntil("the stored sec-ts") { SecTimeManager.getSecTimeStruct(app)?.secTime == backend.accountSdk.secTsAnswers.singleOrNull() }
        // The expected log id ties the stored struct to the answer sent after the cooldown, not
        // the degraded one.
        assertEquals("sec-ts-2", SecTimeManager.getSecTimeStruct(app)!!.logId)
    }
}
