/*
 * Robolectric tests of the app's start. The splash shows a consent dialog until privacy is agreed,
 * and only after consent does the init scheduler run its launch tasks and the splash move on to
 * the task list. Each test builds SplashActivity itself. It reads the outcome from the dialog,
 * from the intent Robolectric recorded, from PrivacyManager and from InitScheduler.finishedTasks.
 * Which path the splash takes depends on the consent and sign-in state set before it is built.
 */
package com.bytedance.trae.home

import android.app.Application
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.applog.AppLog
import com.bytedance.crash.LeakService
import com.bytedance.lego.init.InitScheduler
import com.bytedance.trae.MainApplication
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.home.privacy.PrivacyWebViewActivity
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.signInStored
import com.bytedance.trae.startAgain
import com.facebook.drawee.backends.pipeline.Fresco
import com.valreria.business.markdown.api.extplugin.image.imagePluginDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric made for
     * the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartShowsConsentAndRunsNoLaunchTask() {
        // Checks that the runner builds MainApplication, whose start the other assertions observe.
        assertTrue(app is MainApplication)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        val dialog = splash.privacyDialog!!
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.trae_privacy_dialog_title), dialog.requireViewById<TextView>(R.id.tv_dialog_title).text.toString())
        // No intent was started and no task finished: without consent, neither home nor any launch
        // task runs.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(emptyList<String>(), InitScheduler.finishedTasks(app))
    }

    @Test
    fun consentedStartRunsTasksByPeriodAndDependencyAndGoesHome() {
        PrivacyManager.agree(app)
        signInStored(LocalBackend(), "u-start")
        // Consent and a stored sign-in come before startAgain, so the restarted application takes
        // the consented path. Its finished tasks are read from the application that startAgain
        // returns.
        val next = startAgain()

        val ran = InitScheduler.finishedTasks(next)
        val attachTasks = listOf("INIT_NPTH_TASK", "INIT_A_LOG_TASK", "INIT_HOT_PATCH_TASK", "INIT_WEBVIEW_MAIN_PROCESS_TASK")
        // take(4) is compared as a set, so these four must finish first, in any order among
        // themselves.
        assertEquals(attachTasks.toSet(), ran.take(4).toSet())
        assertFalse("other-process task ran in the main process", "INIT_WEBVIEW_OTHER_PROCESS_TASK" in ran)
        // The whole consented launch finishes 23 tasks, so adding a task to the launch or dropping
        // one changes this count.
        assertEquals(23, ran.size)
        assertTrue("the tasks set their parts up", AppLog.hasStarted() && imagePluginDelegate != null)
        assertTrue("crash capture and images are set up", LeakService.getLeakWatcher() != null && Fresco.hasBeenInitialized())
        // The index's dependency lists name what runs before (its "prereq" lists, what runs after).
        for ((before, after) in listOf(
            "INIT_APPLOG" to "INIT_TTNET_TASK",
            "INIT_TTNET_TASK" to "INIT_SETTINGS_TASK",
            "INIT_SETTINGS_TASK" to "INIT_ACCOUNT_TASK",
            "INIT_ACCOUNT_TASK" to "INIT_MS_SDK_SERVICE",
            "INIT_SETTINGS_TASK" to "INIT_PRAISE_DIALOG_TASK",
            "INIT_APPLOG" to "INIT_QUEUE_WORK",
            "INIT_APPLOG" to "INIT_PUSH_TASK",
        )) {
            // indexOf gives -1 for a task that never ran. A missing before fails the range check,
            // and a missing after leaves the range empty. For example, before at 5 and after at 9
            // passes, because 5 is in 0 until 9.
            assertTrue("$before before $after in $ran", ran.indexOf(before) in 0 until ran.indexOf(after))
        }

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With consent stored, the splash shows no dialog and goes straight to TaskActivity.
        assertNull(splash.privacyDialog)
        assertEquals(TaskActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun agreeOpensHomeAndTheLaunchGoesOn() {
        signInStored(LocalBackend(), "u-start")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.privacyDialog!!.requireViewById<TextView>(R.id.btn_agree).performClick()
        // Idling the main looper runs whatever the click queued, before the checks below.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(PrivacyManager.isPrivacyAgreed(app))
        assertTrue(splash.isFinishing)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(TaskActivity::class.java.name, home.component!!.className)
        // Agreeing runs the launch in this same application, so INIT_APPLOG has already finished.
        assertTrue("INIT_APPLOG" in InitScheduler.finishedTasks(app))
        val task = Robolectric.buildActivity(TaskActivity::class.java, home).setup().get()
        // Building home from the recorded intent checks that it lays out its fragment container.
        assertEquals(R.id.fragment_container, task.binding.fragmentContainer.id)
    }

    @Test
    fun declineStaysOnConsent() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.privacyDialog!!.requireViewById<TextView>(R.id.btn_disagree).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Declining leaves the dialog up and the splash open, with nothing stored, started or run.
        assertTrue(splash.privacyDialog!!.isShowing)
        assertFalse(splash.isFinishing)
        assertFalse(PrivacyManager.isPrivacyAgreed(app))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(emptyList<String>(), InitScheduler.finishedTasks(app))
    }

    @Test
    fun termsLinkOpensTheTermsPage() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val notice = splash.privacyDialog!!.requireViewById<TextView>(R.id.tv_legal_notice)
        // The legal notice's links are ClickableSpans in its text, and the first one is treated as
        // the terms link.
        val links = (notice.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links.first().onClick(notice)

        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(PrivacyManager.TERMS_URL, intent.getStringExtra(PrivacyWebViewActivity.EXTRA_URL))
        val page = Robolectric.buildActivity(PrivacyWebViewActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.trae_privacy_dialog_terms), page.requireViewById<TextView>(R.id.tv_title).text.toString())
        // The terms page must both show its title and load TERMS_URL into its WebView.
        assertEquals(PrivacyManager.TERMS_URL, shadowOf(page.requireViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
