/*
 * Robolectric tests of the task list's device filter and its offline banner, each reaching home
 * the way a new user does through signInToHome. The helper gives each run its own account and
 * removes task-list listeners that earlier tests left behind. It then signs in through the login
 * screen and waits until the account runtime's task state reports an Authoritative device catalog.
 * taskState reads that state by reflection on the runtime's static field. awaitOff polls without
 * running the main looper, so background work can be seen finishing before the UI reacts to it.
 */
package com.bytedance.trae.home.solo.task

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.LoginRoutes
import com.bytedance.trae.conversation.awaitTaskRow
import com.bytedance.trae.home.R
import com.bytedance.trae.home.SplashActivity
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.kmp.home.setting.scope.AccountKmpRuntime
import com.bytedance.trae.kmp.home.setting.scope.AndroidAccountKmpRuntime
import com.bytedance.trae.kmp.home.tasks.TaskCliCatalogStatus
import com.bytedance.trae.kmp.home.tasks.TaskDomainState
import com.bytedance.trae.kmp.home.tasks.TaskSourceResolution
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.service.AccountHelper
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers

/** Home as a new user reaches it: a consented start, the login screen's phone sign-in, then the task list. */
@RunWith(RobolectricTestRunner::class)
class TaskFilterAndOfflineTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, shut down in
     * tearDown.
     */
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    private fun signInToHome(): ActivityController<TaskActivity> {
        // An account of its own: the account runtime keeps the last account's catalog for the process.
        backend.login.users[PHONE] = LoginRoutes.User("u-${System.nanoTime()}", PHONE, "Tester", isNew = true)
        // Homes that earlier tests left open still have task lists listening for sign-ins; a new process has none.
        ReflectionHelpers.getStaticField<MutableList<IAccountStatusListener>>(AccountHelper::class.java, "listeners")
            .removeAll { it.javaClass.name.startsWith(TaskViewModel::class.java.name) }
        startConsented()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(AccountLoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // signInByPhone returns the intent that home is built from.
        val home = Robolectric.buildActivity(TaskActivity::class.java, signInByPhone(login, backend, PHONE)).setup()
        // Home is returned only once the catalog status is Authoritative.
        awaitOnMain("the account's devices") { taskState().takeIf { it.cliCatalogStatus == TaskCliCatalogStatus.Authoritative } }
        return home
    }

    /**
     * The account runtime's task state, read without the account sync of its public accessor
     * (a sync before the activation's snapshot has loaded restarts the activation).
     */
    private fun taskState(): TaskDomainState =
        ReflectionHelpers.getStaticField<AccountKmpRuntime>(AndroidAccountKmpRuntime::class.java, "runtime").requireTaskDomainRepository().state.value

    @Test
    fun theFilterNamesTheComputerAsTheServerNamesIt() {
        backend.tasks.addCli("pc-9", "Lab Laptop")
        // The cli_id ties this conversation to pc-9, so the filter has that device to list.
        backend.tasks.addConversation("c1", "Fix the login bug", cliType = "local").addProperty("cli_id", "pc-9")
        // The first home goes through pause, stop and destroy, as when the user leaves the app.
        signInToHome().pause().stop().destroy()
        // The app opened again, still signed in: the account's devices were loaded by the first home.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(TaskActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        awaitTaskRow(home, "Fix the login bug")

        home.requireViewById<View>(R.id.ll_title_filter).performClick()
        // The filter opens as a dialog. Its first device row is the single device the server has.
        val device = ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(R.id.ll_device_container).getChildAt(0)
        assertEquals("Lab Laptop", device.requireViewById<TextView>(R.id.tv_device_name).text.toString())
        device.performClick()
        // Choosing the device puts the server's name for it in the title.
        awaitOnMain("the device's title") { home.requireViewById<TextView>(R.id.tv_title).text.toString().takeIf { it == "Lab Laptop" } }
    }

    @Test
    fun theOfflineBannerClearsWhenTheConnectionReturnsWithAnUnchangedList() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val home = signInToHome().get()
        awaitTaskRow(home, "Fix the login bug")
        // Waits until none of the three sources is Loading, so the disconnect below starts from a
        // settled state.
        awaitOnMain("the first load") { taskState().takeIf { TaskSourceResolution.Loading !in it.resolutions() } }
        val banner = home.requireViewById<View>(R.id.layout_network_error)
        // These are the callbacks home registered, as Robolectric's shadow recorded them. They are
        // called by hand to drop the network and bring it back.
        val callbacks = shadowOf(home.getSystemService(ConnectivityManager::class.java)).networkCallbacks

        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        awaitOnMain("the offline banner") { banner.takeIf { it.isShown } }
        // The number of requests before reconnecting, so that only the reload's requests are
        // examined.
        val loads = backend.tasks.requests.size
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }

        // The list reloads as it was, all before the main thread looks again (a busy main thread):
        // the list's state ends as it began.
        awaitOff("the reload") {
            "GET /api/solo_hub/v1/conversations" in backend.tasks.requests.drop(loads) && TaskSourceResolution.Loading !in taskState().resolutions()
        }
        // The main looper runs only from here on, so the banner must clear even though the list's
        // state ends where it began.
        awaitOnMain("the banner to clear") { banner.takeUnless { it.isShown } }
        awaitTaskRow(home, "Fix the login bug")
    }

    /** Waits for [done] without running the main looper. */
    private fun awaitOff(what: String, done: () -> Boolean) {
        // Checks every 20 ms without idling the looper, and fails with what was awaited after 30
        // s.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("no $what")
            Thread.sleep(20)
        }
    }

    /**
     * The three sources gathered in one list, so Loading can be checked across all of them.
     */
    private fun TaskDomainState.resolutions() = listOf(conversationResolution, cloudResolution, localResolution)

    private companion object {
        // Every sign-in in this class uses this one phone number, while each run still gets a new
        // user id.
        const val PHONE = "13800138000"
    }
}
