package com.bytedance.trae.home.solo.task

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.R
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.AccountInfo
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.IAccountCallback
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskListTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        backend.validTokens += "t1"
        TraeAuthStorage.saveJwtToken("t1", null)
        ServiceManager.get().registerService(ILoginService::class.java, SignedIn("u-${System.nanoTime()}"))
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun homeListsTheConversationsAndAutomationsTheServerHas() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.tasks.addConversation("c2", "Write release notes")
        backend.tasks.addCloudTask("t1", "Daily report")

        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()

        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        val expected = listOf("Daily report", "Write release notes", "Fix the login bug")
        assertEquals(expected, await("task rows") { titles(list)?.takeIf { it == expected } ?: lastSeen(titles(list)) })
        assertEquals(View.GONE, home.requireViewById<View>(R.id.layout_empty_state).visibility)
    }

    /** Shown row titles, once the list shows some. */
    internal fun titles(list: RecyclerView): List<String>? = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }
        .takeIf { it.isNotEmpty() }

    private var seen: Any? = null

    private fun lastSeen(value: Any?): Nothing? {
        seen = value
        return null
    }

    internal fun <T : Any> await(what: String, read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            if (System.currentTimeMillis() > deadline) fail("no $what; last seen: $seen")
            Thread.sleep(20)
        }
    }

    /** The login module as the task list sees it: one signed-in consumer account. */
    class SignedIn(private val userId: String) : ILoginService {
        override fun getAccountInfo() = AccountInfo(userId, AccountType.TOC, "", "", "$userId@example.com")
        override fun getXTToken() = "t1"
        override fun registerAccountStatusChangeListener(listener: IAccountStatusListener, notifyCurrentStatus: Boolean) = Unit
        override fun unregisterAccountStatusChangeListener(listener: IAccountStatusListener) = Unit
        override fun logout(force: Boolean, callback: IAccountCallback?, reason: String?) = Unit
    }
}
