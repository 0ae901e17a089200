package com.bytedance.trae

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.lego.init.InitScheduler
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.SplashActivity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host (README, "Start the app"): the Application from the manifest, its
 * launcher Activity, through the privacy consent to the home screen. Prints what each screen shows
 * and saves a PNG of each under target/screens/. Not part of the test suite (no *Test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class StartAppRun {

    private val out = File("target/screens").apply { mkdirs() }
    private val backend = LocalBackend()

    /** The app's server stand-in, which every HostType points at while the app runs. */
    @Before
    fun startBackend() {
        println("Local backend: ${backend.start().url("/")}")
        // A signed-in session (the login module's stored token and user) whose account has a few
        // tasks on the server, so home shows its list.
        val (token, _) = backend.issueSession()
        TraeAuthStorage.saveJwtToken(token, null)
        TraeAuthStorage.saveUserInfo(UserInfo("start-user", "Start", "", "start@example.com", "", ""))
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.tasks.addConversation("c2", "Write the release notes")
        backend.tasks.addCloudTask("a1", "Daily dependency report")
    }

    @After
    fun stopBackend() = backend.shutdown()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Launcher: ${launch.component!!.className}")

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        show("1-splash", splash.window.decorView)
        val consent = splash.privacyDialog!!
        show("2-consent", consent.window!!.decorView)
        println("Launch tasks run before consent: ${InitScheduler.finishedTasks(app)}")

        val notice = consent.requireViewById<TextView>(com.bytedance.trae.home.R.id.tv_legal_notice)
        (notice.text as Spanned).getSpans(0, notice.text.length, ClickableSpan::class.java).first().onClick(notice)
        val terms = open(shadowOf(splash).nextStartedActivity)
        println("Terms page address: ${shadowOf(terms.requireViewById<WebView>(com.bytedance.trae.home.R.id.webview)).lastLoadedUrl}")
        show("3-terms", terms.window.decorView)
        terms.finish()

        consent.requireViewById<View>(com.bytedance.trae.home.R.id.btn_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val home = open(shadowOf(splash).nextStartedActivity)
        val tasks = home.requireViewById<ViewGroup>(com.bytedance.trae.home.R.id.rv_tasks)
        val deadline = System.currentTimeMillis() + 30_000
        while (tasks.childCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        show("4-home", home.window.decorView)
        println("Launch tasks run after consent, in order: ${InitScheduler.finishedTasks(app)}")
        println("Stages reached: ${InitScheduler.passedPeriods(app)}")
    }

    private fun open(intent: Intent): Activity {
        println()
        println("Opens: ${intent.component!!.className}")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
    }

    private fun show(name: String, root: View) {
        shadowOf(Looper.getMainLooper()).idle()
        println("== Screen $name (${root.width}x${root.height})")
        printTree(root, "  ")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }

    private fun printTree(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        when {
            view is TextView && view.text.isNotEmpty() -> println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}: ${view.text}")
            id != null && view !is TextView -> println("$indent${view.javaClass.simpleName} #$id")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), indent + if (id != null) "  " else "")
    }
}
