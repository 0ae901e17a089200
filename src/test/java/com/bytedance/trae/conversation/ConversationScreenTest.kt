package com.bytedance.trae.conversation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConversationScreenTest {
    private val backend = LocalBackend().start()
    private val userId = "u-${System.nanoTime()}"

    @Before
    fun setUp() {
        startConsented()
        TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
        TraeAuthStorage.saveUserInfo(UserInfo(userId, "Tester", "", "$userId@example.com", "", ""))
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aConversationOpenedFromTheTaskListShowsItsHistory() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.conversation.addMessage("c1", "user", "Why does the login fail?")
        backend.conversation.addMessage("c1", "assistant", "The token expired.")

        val chat = openFromTaskList("Fix the login bug")

        assertEquals(listOf("Why does the login fail?", "The token expired."), awaitMessages(chat) { it.size == 2 })
    }

    @Test
    fun aSentMessageIsAnsweredByTheStreamedReplyAndEmptyInputIsNotSent() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        val send = chat.requireViewById<View>(R.id.btn_send)
        val input = chat.requireViewById<EditText>(R.id.et_input)

        input.setText("   ")
        assertFalse(send.isEnabled)
        send.performClick()

        input.setText("Add a retry")
        send.performClick()

        val reply = backend.conversation.replyPieces("Add a retry").joinToString("").trim()
        assertEquals(listOf("Add a retry", reply), awaitMessages(chat) { it.lastOrNull() == reply })
        assertEquals(1, backend.conversation.createdTasks.size)
        assertEquals("c1", backend.conversation.createdTasks.single().get("conversation_id").asString)
        assertTrue(input.text.isEmpty())
    }

    private fun openFromTaskList(title: String): ConversationActivity {
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(com.bytedance.trae.home.R.id.rv_tasks)
        val row = await("row $title") {
            (0 until list.childCount).map(list::getChildAt)
                .firstOrNull { it.findViewById<TextView>(com.bytedance.trae.home.R.id.tv_title)?.text?.toString() == title }
        }
        row.performClick()
        val intent: Intent = await("chat intent") { shadowOf(home).nextStartedActivity }
        return Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
    }

    /** The texts the message list shows, once [done] holds for them. */
    private fun awaitMessages(chat: ConversationActivity, done: (List<String>) -> Boolean): List<String> {
        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        return await("messages") {
            (0 until list.childCount).map { list.getChildAt(it).requireViewById<TextView>(R.id.tv_message_content).text.toString().trim() }
                .takeIf(done)
        }
    }

    private fun <T : Any> await(what: String, read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            read()?.let { return it }
            if (System.currentTimeMillis() > deadline) fail("no $what")
            Thread.sleep(20)
        }
    }
}
