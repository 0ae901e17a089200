package com.bytedance.trae.home.solo.task

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.LoginRoutes
import com.bytedance.trae.home.R
import com.bytedance.trae.home.SplashActivity
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.kmp.home.setting.scope.AndroidAccountKmpRuntime
import com.bytedance.trae.kmp.home.tasks.TaskSourceResolution
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.login.signInByPhone
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

/** Home as a new user reaches it: a consented start, the login screen's phone sign-in, then the task list. */
@RunWith(RobolectricTestRunner::class)
class TaskFilterAndOfflineTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    private fun signInToHome(): TaskActivity {
        // An account of its own: the account runtime keeps the last account's catalog for the process.
        backend.login.users[PHONE] = LoginRoutes.User("u-${System.nanoTime()}", PHONE, "Tester", isNew = true)
        startConsented()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(AccountLoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        return Robolectric.buildActivity(TaskActivity::class.java, signInByPhone(login, backend, PHONE)).setup().get()
    }

    private fun awaitRow(home: TaskActivity, title: String) = home.requireViewById<RecyclerView>(R.id.rv_tasks).let { list ->
        awaitOnMain("row $title") { (0 until list.childCount).firstOrNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text == title } }
    }

    @Test
    fun theFilterNamesTheComputerAsTheServerNamesIt() {
        backend.tasks.addCli("pc-9", "Lab Laptop")
        backend.tasks.addConversation("c1", "Fix the login bug", cliType = "local").addProperty("cli_id", "pc-9")
        val home = signInToHome()
        awaitRow(home, "Fix the login bug")

        // The sheet lists the device once the account's catalog has loaded.
        val device = awaitOnMain("the device in the filter") {
            home.requireViewById<View>(R.id.ll_title_filter).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            sheet.requireViewById<ViewGroup>(R.id.ll_device_container).getChildAt(0) ?: null.also { sheet.dismiss() }
        }
        assertEquals("Lab Laptop", device.requireViewById<TextView>(R.id.tv_device_name).text.toString())
        device.performClick()
        awaitOnMain("the device's title") { home.requireViewById<TextView>(R.id.tv_title).text.toString().takeIf { it == "Lab Laptop" } }
    }

    @Test
    fun theOfflineBannerClearsWhenTheConnectionReturnsWithAnUnchangedList() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val home = signInToHome()
        awaitRow(home, "Fix the login bug")
        val banner = home.requireViewById<View>(R.id.layout_network_error)
        val callbacks = shadowOf(home.getSystemService(ConnectivityManager::class.java)).networkCallbacks

        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        awaitOnMain("the offline banner") { banner.takeIf { it.isShown } }
        val loads = backend.tasks.requests.size
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }

        // The list reloads as it was, all before the main thread looks again (a busy main thread):
        // the list's state ends as it began.
        val tasks = AndroidAccountKmpRuntime.requireTaskDomainRepository().state
        awaitOff("the reload") {
            backend.tasks.requests.drop(loads).contains("GET /api/solo_hub/v1/conversations") &&
                with(tasks.value) { TaskSourceResolution.Loading !in listOf(conversationResolution, cloudResolution, localResolution) }
        }
        awaitOnMain("the banner to clear") { banner.takeUnless { it.isShown } }
        awaitRow(home, "Fix the login bug")
    }

    /** Waits for [done] without running the main looper. */
    private fun awaitOff(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("no $what")
            Thread.sleep(20)
        }
    }

    private companion object {
        const val PHONE = "13800138000"
    }
}
