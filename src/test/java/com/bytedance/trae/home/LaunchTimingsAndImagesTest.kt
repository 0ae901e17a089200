/*
 * Robolectric tests that the launch's timing events reach monitoring, and that markdown images
 * load over HTTP through Fresco. The timing tests reset AppInitReporter's static once-per-process
 * flags by reflection, then drive the splash, consent and home screens. They read the events back
 * from ShadowLog under the ApmService tag. The image test renders markdown into a TextView, then
 * polls the span's drawable while a LocalBackend serves the image bytes.
 */
package com.bytedance.trae.home

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.util.Base64
import android.widget.TextView
import com.bytedance.trae.AppInitReporter
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.awaitTaskRow
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.login.signInByPhone
import com.bytedance.trae.signInStored
import com.bytedance.trae.startAgain
import com.bytedance.trae.startConsented
import com.valreria.business.markdown.api.model.CustomMarkDownInfo
import com.valreria.business.markdown.impl.common.MarkdownConfigManager
import com.valreria.business.markdown.impl.markwon.MarkwonStruct
import io.noties.markwon.image.AsyncDrawableSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LaunchTimingsAndImagesTest {

    @Test
    fun privacyAndFirstFrameTimingsReachMonitoring() {
        // A new process: each timing is reported once per process.
        for (flag in listOf("mAlreadyReportPrivacyShow", "mAlreadyReportFirstFrame")) {
            // The static fields keep their values across tests in the same JVM, so both are
            // cleared before this test.
            ReflectionHelpers.setStaticField(AppInitReporter::class.java, flag, false)
        }
        signInStored(LocalBackend(), "u-timings")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.privacyDialog!!.requireViewById<TextView>(R.id.btn_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(TaskActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()

        // FEED_SHOW events are filtered out, so exactly the privacy-show and first-frame events
        // remain, in the order they were logged.
        val events = ShadowLog.getLogsForTag("ApmService").map { it.msg }.filter { "event=direct_first_frame" in it && "\"stage\":\"FEED_SHOW\"" !in it }
        assertEquals(2, events.size)
        // The privacy event must name its stage and carry the PRIVACY_SHOW field with the text
        // value 3, compared as it appears in the logged message.
        assertTrue(events[0], "\"stage\":\"PRIVACY_SHOW\"" in events[0] && "\"PRIVACY_SHOW\":\"3\"" in events[0])
        assertTrue(events[1], "\"stage\":\"FIRST_FRAME\"" in events[1] && "fst_frame_dur" in events[1])
    }

    @Test
    fun aSignedInStartReportsTheFeedShowOnceAndAStartThroughTheLoginNone() {
        val backend = LocalBackend().start()
        try {
            backend.tasks.addConversation("c1", "Fix the login bug")
            // Counts every FEED_SHOW message logged so far. The log keeps growing across both
            // starts in this test, so each count is a running total.
            val feedShows = { ShadowLog.getLogsForTag("ApmService").count { "\"stage\":\"FEED_SHOW\"" in it.msg } }
            // A new process: the feed show is not reported yet, and no login has run.
            val newProcess = {
                for (flag in listOf("mAlreadyReportFeedShow", "mIsFromLogin")) ReflectionHelpers.setStaticField(AppInitReporter::class.java, flag, false)
            }
            // The first start agrees, signs in on the login screen and opens home.
            newProcess()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            splash.privacyDialog!!.requireViewById<TextView>(R.id.btn_agree).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val login = Robolectric.buildActivity(AccountLoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            // signInByPhone returns the intent that home is built from. Waiting for the row means
            // the list has loaded before the count is taken.
            awaitTaskRow(Robolectric.buildActivity(TaskActivity::class.java, signInByPhone(login, backend, "13800138000")).setup().get(), "Fix the login bug")
            // A start that went through the login screen reports no feed show.
            assertEquals(0, feedShows())

            // The next start is consented and signed in: the splash opens home.
            newProcess()
            startAgain()
            val next = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            awaitTaskRow(Robolectric.buildActivity(TaskActivity::class.java, shadowOf(next).nextStartedActivity).setup().get(), "Fix the login bug")
            // The consented, signed-in start moves from the splash straight to home and reports
            // exactly one feed show, so the total goes from 0 to 1.
            assertEquals(1, feedShows())
        } finally {
            // The server is shut down in finally, so a failed assertion does not leave it running
            // for later tests.
            backend.shutdown()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun markdownImagesLoadThroughFrescoFromTheServer() {
        val app = startConsented()
        val backend = LocalBackend().start()
        try {
            // The server returns these bytes at the path the markdown link names.
            backend.update.cdnFiles["/img/pic.png"] = Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGP4z8DwH4QZYAwAR8oH+WdZbrcAAAAASUVORK5CYII=",
                Base64.DEFAULT,
            )
            val textView = TextView(app)
            val struct = MarkwonStruct(app, MarkdownConfigManager(), false, CustomMarkDownInfo(), 1000, null)
            // One image link yields exactly one AsyncDrawableSpan, whose drawable gets its result
            // later.
            struct.markwon.setMarkdown(textView, "![pic](${backend.url("/img/pic.png")})")

            val text = textView.text as Spanned
            val image = text.getSpans(0, text.length, AsyncDrawableSpan::class.java).single().drawable
            val deadline = System.currentTimeMillis() + 30_000
            // The load finishes asynchronously. Each round idles the main looper, then sleeps 20
            // ms, until a BitmapDrawable arrives or 30 s pass.
            while (image.result !is BitmapDrawable && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // After a timeout the cast throws and fails the test. Otherwise the bitmap must be 2
            // pixels wide.
            assertEquals(2, (image.result as BitmapDrawable).bitmap.width)
            // takeRequest is called once for each recorded request, so every request the server
            // received is checked for the image path.
            assertTrue((1..backend.requestCount()).any { backend.takeRequest().path == "/img/pic.png" })
        } finally {
            backend.shutdown()
        }
    }
}
