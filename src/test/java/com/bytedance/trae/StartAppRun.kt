/*
 * Walks the app's start-up path under Robolectric with native graphics: splash, consent dialog,
 * terms page, login, then home. Each screen goes through show, which idles the main looper, prints
 * the visible texts and ids as a tree and renders the root view into a PNG. open builds whichever
 * Activity the previous screen started, read from the shadow's next started intent. Before each
 * run the manifest's content providers are created and the local backend is started and seeded;
 * after it the backend is shut down.
 */
package com.bytedance.trae

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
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
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.login.signInByPhone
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
 * launcher Activity, through the privacy consent and the login screen (signing in with a phone
 * number and its SMS code) to the home screen. Prints what each screen shows and saves a PNG of
 * each under target/screens/. Not part of the test suite (no *Test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class StartAppRun {

    /**
     * Relative to the working directory and created with each test instance, so every screenshot
     * lands in the same folder.
     */
    private val out = File("target/screens").apply { mkdirs() }
    /**
     * One backend per test instance; it is started in startBackend, not here.
     */
    private val backend = LocalBackend()

    /**
     * The manifest's content providers, created as the device does at a process start (Robolectric
     * does not), and the app's server stand-in, which every HostType points at while the app runs.
     */
    @Before
    fun startBackend() {
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS fills providers, and GET_META_DATA makes each ProviderInfo carry its
        // meta-data into create.
        val manifest = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        manifest.providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            println("Content provider: ${it.name}")
        }
        // start() returns the backend itself, so its root URL can be printed in the same step.
        println("Local backend: ${backend.start().url("/")}")
        // The tasks the server holds, which home shows once signed in.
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
        // The !! makes the run fail here if the package declares no launcher Activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Launcher: ${launch.component!!.className}")

        // setup() drives create, start, resume and visible, so the splash has shown its consent
        // dialog by the time privacyDialog is read.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        show("1-splash", splash.window.decorView)
        val consent = splash.privacyDialog!!
        show("2-consent", consent.window!!.decorView)
        println("Launch tasks run before consent: ${InitScheduler.finishedTasks(app)}")

        val notice = consent.requireViewById<TextView>(com.bytedance.trae.home.R.id.tv_legal_notice)
        (notice.text as Spanned).getSpans(0, notice.text.length, ClickableSpan::class.java).first().onClick(notice)
        val terms = open(shadowOf(splash).nextStartedActivity)
        // The WebView's shadow records the last URL loaded, so the printed address is the one the
        // terms page asked for.
        println("Terms page address: ${shadowOf(terms.requireViewById<WebView>(com.bytedance.trae.home.R.id.webview)).lastLoadedUrl}")
        show("3-terms", terms.window.decorView)
        // Closing the terms page brings the flow back to the consent dialog before the user
        // agrees.
        terms.finish()

        consent.requireViewById<View>(com.bytedance.trae.home.R.id.btn_agree).performClick()
        // Agreeing posts work to the main looper, and idling it lets the splash start the next
        // Activity before its intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Nobody is signed in: the login screen, where the user signs in with the code the server texts.
        val login = open(shadowOf(splash).nextStartedActivity) as AccountLoginActivity
        show("4-login", login.window.decorView)
        // signInByPhone takes the login screen through the backend's SMS sign-in and returns the
        // intent it starts next, which should be home.
        val home = open(signInByPhone(login, backend, PHONE))
        // getValue throws if the backend holds no user for the phone, so this line also shows that
        // the sign-in reached the backend.
        println("Signed in as $PHONE (user ${backend.login.users.getValue(PHONE).userId})")
        val tasks = home.requireViewById<ViewGroup>(com.bytedance.trae.home.R.id.rv_tasks)
        val deadline = System.currentTimeMillis() + 30_000
        // Home fills its task list asynchronously. The loop idles the main looper until a row
        // appears or 30 s pass, and the screen is captured either way.
        while (tasks.childCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        show("5-home", home.window.decorView)
        println("Launch tasks run after consent, in order: ${InitScheduler.finishedTasks(app)}")
        println("Stages reached: ${InitScheduler.passedPeriods(app)}")
    }

    private companion object {
        const val PHONE = "13800138000"
    }

    private fun open(intent: Intent): Activity {
        println()
        println("Opens: ${intent.component!!.className}")
        // The Activity class is loaded by name from the intent's component, so any screen the
        // previous one started can be opened.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
    }

    private fun show(name: String, root: View) {
        shadowOf(Looper.getMainLooper()).idle()
        // The @Config qualifiers fix the screen at 400 by 780 dp at xhdpi, whose 2x density makes
        // a 400 dp width 800 pixels.
        println("== Screen $name (${root.width}x${root.height})")
        printTree(root, "  ")
        // createBitmap throws on a zero width or height, so a root that has not been laid out
        // fails here.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }

    private fun printTree(view: View, indent: String) {
        // Invisible and gone views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // Views with ids made in code or by the framework may have no entry name;
        // getResourceEntryName then throws, and runCatching turns that into no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // TextViews print only when they have text, and other views print only when they have a
        // resource id; the rest print nothing but are still walked.
        when {
            view is TextView && view.text.isNotEmpty() -> println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}: ${view.text}")
            id != null && view !is TextView -> println("$indent${view.javaClass.simpleName} #$id")
        }
        // Children are indented one more step only under a view with a resource id, so unnamed
        // layout wrappers add no depth.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), indent + if (id != null) "  " else "")
    }
}
