/*
 * Opens a chat from the task list, asks it for a scheduled task through the agent's checkpoint
 * dialog, and taps the schedule block the reply shows. The local backend holds the conversation
 * and the cloud tasks. Whether the task is still there decides whether the tap starts the
 * automation detail activity or shows the deleted-task toast. Every opened chat is tracked so the
 * teardown destroys it before the backend stops. All waiting goes through await, which hands the
 * reader to awaitOnMain.
 */
package com.bytedance.trae.conversation

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The chat opens the automation its schedule block made, once the runtime's preflight finds the task on the server. */
@RunWith(RobolectricTestRunner::class)
class AutomationDetailFromConversationTest {
    private val backend = LocalBackend().start()
    /**
     * Controllers are kept rather than activities, so the teardown can drive each one through
     * pause, stop and destroy.
     */
    private val chats = mutableListOf<ActivityController<ConversationActivity>>()

    @Before
    fun setUp() {
        startConsented()
        // A session issued by this backend is stored as the JWT, along with a user record, so the
        // chat starts signed in against it.
        TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
        TraeAuthStorage.saveUserInfo(UserInfo("u1", "Tester", "", "u1@example.com", "", ""))
        backend.tasks.addConversation("c1", "Daily report")
    }

    @After
    fun tearDown() {
        // A chat left open would keep its view model listening to the next test's stream.
        chats.forEach { it.pause().stop().destroy() }
        backend.shutdown()
    }

    @Test
    fun theScheduledTaskTheChatMadeOpensItsAutomationsDetail() {
        val chat = openFromTaskList("Daily report")
        val block = createSchedule(chat, "Summarize the commits")
        // single() asserts that the schedule made exactly one cloud task; its key is the id the
        // detail must receive.
        val taskId = backend.tasks.cloudTasks.keys.single()

        block.performClick()

        // The detail is only started after the preflight's server read, so the intent is awaited
        // rather than read at once.
        val detail = await { shadowOf(chat).nextStartedActivity }
        assertEquals(AutomationTaskDetailNavigation.ACTIVITY_CLASS, detail.component?.className)
        assertEquals(taskId, detail.getStringExtra(AutomationTaskDetailNavigation.EXTRA_TASK_ID))
        assertEquals("cloud", detail.getStringExtra(AutomationTaskDetailNavigation.EXTRA_TASK_SOURCE))
        assertEquals("c1", detail.getStringExtra(AutomationTaskDetailNavigation.EXTRA_CURRENT_CONVERSATION_ID))
        // The target is the one the preflight read from the server, not the chat's own copy.
        val target = detail.getSerializableExtra(AutomationTaskDetailNavigation.EXTRA_TASK_TARGET) as AutomationTaskDetailNavigation.Target
        // freshForNavigation marks a target built from the preflight's read.
        assertTrue(target.freshForNavigation)
        assertEquals("Summarize the commits", target.title)
        // Once the preflight is done, the loading view is hidden and the job reference is cleared.
        assertEquals(View.GONE, chat.binding.loadingView.visibility)
        assertNull(chat.automationDetailPreflightJob)
    }

    @Test
    fun anAutomationDeletedSinceOpensNothingAndSaysSo() {
        val chat = openFromTaskList("Daily report")
        val block = createSchedule(chat, "Summarize the commits")
        // Clearing the cloud tasks after creation makes the preflight find nothing for the block's
        // id.
        backend.tasks.cloudTasks.clear()

        block.performClick()

        // Waits for a toast with the deleted-task text, so an earlier toast with other text
        // doesn't end the wait.
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == chat.getString(com.bytedance.trae.multilanguage.R.string.trae_automation_task_deleted) } }
        assertNull(shadowOf(chat).nextStartedActivity)
        assertEquals(View.GONE, chat.binding.loadingView.visibility)
    }

    /** Asks the agent for a scheduled task and confirms its checkpoint; returns the chat's schedule block once it says the task was made. */
    private fun createSchedule(chat: ConversationActivity, prompt: String): View {
        // The prompt follows a "Schedule:" prefix; the first test checks this prompt against the
        // created task's title.
        chat.requireViewById<EditText>(R.id.et_input).setText("Schedule: $prompt")
        chat.requireViewById<View>(R.id.btn_send).performClick()
        // The checkpoint shows as an AlertDialog. Its options are found by their text, and each
        // click is made on the parent of the matching text view.
        val dialog = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        (withText(dialog.window!!.decorView, "Create now")!!.parent as View).performClick()
        (withText(dialog.window!!.decorView, "Confirm")!!.parent as View).performClick()
        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        // Only blocks that are shown and contain the created-task text count; other message rows
        // are passed over.
        return await {
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.ll_schedule_block) }
                .firstOrNull { it.isShown && withText(it, "Scheduled task created") != null }
        }
    }

    /**
     * Depth-first search: returns the view itself if it is a TextView with exactly this text,
     * otherwise the first match among its children in order, or null.
     */
    private fun withText(view: View, text: String): TextView? = (view as? TextView)?.takeIf { it.text.toString() == text }
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { withText(group.getChildAt(it), text) } }

    private fun openFromTaskList(title: String): ConversationActivity {
        val chat = openChatFromTaskList(title).also(chats::add).get()
        // The chat is returned only once its view model holds a conversation, so later steps don't
        // act on an empty screen.
        await { chat.viewModel.conversation.value }
        return chat
    }

    /**
     * Every wait here shares the label "condition" passed to awaitOnMain.
     */
    private fun <T : Any> await(read: () -> T?): T = com.bytedance.trae.awaitOnMain("condition", read)
}
