/*
 * Checks where a cold start leads after sign-in. The splash's privacy agreement opens
 * AccountLoginActivity, and a phone sign-in there opens TaskActivity listing the tasks the
 * LocalBackend serves. A backend user with region SG makes HostResolver pick the SG host for AI
 * calls. The helper next builds the login screen from the intent the splash started, so that the
 * shared signInByPhone can drive it.
 */
package com.bytedance.trae.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bytedance.trae.AppInitReporter
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.LoginRoutes
import com.bytedance.trae.home.SplashActivity
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import com.bytedance.trae.home.R as HomeR

@RunWith(RobolectricTestRunner::class)
class LoginRoutingTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    /** The screen the splash opens next, built as the platform would. */
    private fun next(splash: SplashActivity): AccountLoginActivity {
        // nextStartedActivity removes the intent from the splash's queue, so each splash can be
        // passed to next only once.
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(AccountLoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AccountLoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun aSignedOutStartAgreesSignsInOnTheLoginScreenAndShowsHomeWithTheTasks() {
        // A new process: the timing is reported once per process.
        ReflectionHelpers.setStaticField(AppInitReporter::class.java, "mAlreadyReportPrivacyClickToLoginShow", false)
        backend.tasks.addConversation("c1", "Fix the login bug")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.privacyDialog!!.requireViewById<View>(HomeR.id.btn_agree).performClick()
        // Idling the main looper runs the work the agreement posted, which starts the login
        // screen.
        shadowOf(Looper.getMainLooper()).idle()

        val login = next(splash)
        // The reported stage is found in the messages logged under the ApmService tag.
        assertTrue(ShadowLog.getLogsForTag("ApmService").any { "\"stage\":\"PRIVACY_CLICK_TO_LOGIN_SHOW\"" in it.msg })
        val home = Robolectric.buildActivity(TaskActivity::class.java, signInByPhone(login, backend, "13800138000")).setup().get()

        val list = home.requireViewById<android.view.ViewGroup>(HomeR.id.rv_tasks)
        // The row lookup stays null until the list has bound a row titled with the backend's task,
        // which loads after home starts.
        awaitOnMain("the backend's task") {
            (0 until list.childCount).firstOrNull { list.getChildAt(it).findViewById<TextView>(HomeR.id.tv_title)?.text == "Fix the login bug" }
        }
    }

    @Test
    fun anSgAccountSignedInOnTheLoginScreenUsesTheSgAiHost() {
        // The region is set on the backend's user record, so the sign-in for this number comes
        // back as an SG account.
        backend.login.users["13800138001"] = LoginRoutes.User("u-sg", "13800138001", "SG user", isNew = false).apply { region = "SG" }
        startConsented()
        signInByPhone(next(Robolectric.buildActivity(SplashActivity::class.java).setup().get()), backend, "13800138001")

        val local = DebugSettings.backendBaseUrl
        DebugSettings.backendBaseUrl = null // the hosts a build without the local backend resolves
        // Restored in finally, so later tests in the same process still reach the local backend
        // even if the assertion fails.
        try {
            assertEquals("ai-sg.product.example", HostResolver.getHost(HostType.AI))
        } finally {
            DebugSettings.backendBaseUrl = local
        }
    }
}
