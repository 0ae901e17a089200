package com.bytedance.trae.conversation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.im.model.ScheduledTaskProduct
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Issue 20 job 7: the chat opens its automation's detail once the preflight finds the task. */
@RunWith(RobolectricTestRunner::class)
class AutomationDetailFromConversationTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
        TraeAuthStorage.saveUserInfo(UserInfo("u1", "Tester", "", "u1@example.com", "", ""))
        backend.tasks.addConversation("c1", "Daily report")
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun theDetailOpensWithTheTargetThePreflightFound() {
        // The account runtime installs the real preflight (settings area); this one answers as it does.
        TaskDomainAutomationPreflightRegistry.install(object : TaskDomainAutomationPreflight {
            override suspend fun preflight(target: AutomationTaskDetailNavigation.Target) =
                TaskDomainAutomationPreflightResult.Found(target.copy(title = "Daily report (server)", isComplete = true))
        })
        val chat = openFromTaskList("Daily report")

        AutomationTaskDetailNavigation.open(chat, ScheduledTaskProduct(scheduledTaskId = "a1", name = "Daily report"), chat.viewModel.conversation.value!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val detail = shadowOf(chat).nextStartedActivity
        assertEquals(AutomationTaskDetailNavigation.ACTIVITY_CLASS, detail.component?.className)
        assertEquals("a1", detail.getStringExtra(AutomationTaskDetailNavigation.EXTRA_TASK_ID))
        assertEquals("cloud", detail.getStringExtra(AutomationTaskDetailNavigation.EXTRA_TASK_SOURCE))
        assertEquals("c1", detail.getStringExtra(AutomationTaskDetailNavigation.EXTRA_CURRENT_CONVERSATION_ID))
        val target = detail.getSerializableExtra(AutomationTaskDetailNavigation.EXTRA_TASK_TARGET) as AutomationTaskDetailNavigation.Target
        assertEquals("Daily report (server)", target.title)
        assertEquals(View.GONE, chat.binding.loadingView.visibility)
        assertNull(chat.automationDetailPreflightJob)
    }

    @Test
    fun aDeletedAutomationOpensNothingAndSaysSo() {
        TaskDomainAutomationPreflightRegistry.install(object : TaskDomainAutomationPreflight {
            override suspend fun preflight(target: AutomationTaskDetailNavigation.Target) = TaskDomainAutomationPreflightResult.Deleted
        })
        val chat = openFromTaskList("Daily report")

        AutomationTaskDetailNavigation.open(chat, ScheduledTaskProduct(scheduledTaskId = "a1"), chat.viewModel.conversation.value!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        assertNull(shadowOf(chat).nextStartedActivity)
        assertEquals(chat.getString(com.bytedance.trae.multilanguage.R.string.trae_automation_task_deleted), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, chat.binding.loadingView.visibility)
    }

    private fun openFromTaskList(title: String): ConversationActivity {
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(com.bytedance.trae.home.R.id.rv_tasks)
        val row = await {
            (0 until list.childCount).map(list::getChildAt)
                .firstOrNull { it.findViewById<TextView>(com.bytedance.trae.home.R.id.tv_title)?.text?.toString() == title }
        }
        row.performClick()
        val intent: Intent = await { shadowOf(home).nextStartedActivity }
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
        await { chat.viewModel.conversation.value }
        return chat
    }

    private fun <T : Any> await(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            read()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
