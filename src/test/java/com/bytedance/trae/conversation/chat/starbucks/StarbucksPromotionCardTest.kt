/*
 * Tests the promotion surfaces inside the chat screen against an in-process backend. One test
 * configures a campaign, sends a message in an existing conversation and waits for the card under
 * the finished reply. It then dismisses the card and checks that a second reply brings no card
 * back. The other test checks that a new conversation shows the activity entry only when the
 * backend reports an activity, and that tapping the entry opens the share web view with the page
 * URL. The campaign repository is a process-wide lazy singleton, so it is replaced by reflection
 * before and after the card test to give each run fresh state.
 */
package com.bytedance.trae.conversation.chat.starbucks

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.ShareWebViewActivity
import com.bytedance.trae.conversation.openChatFromTaskList
import com.bytedance.trae.conversation.voice.openNewConversation
import com.bytedance.trae.conversation.network.StarbucksRepository
import com.bytedance.trae.signInStored
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StarbucksPromotionCardTest {
    private val backend = LocalBackend().start()
    /**
     * Held so tearDown can destroy the chat even when the test fails midway; it stays null when a
     * test opens no chat this way.
     */
    private var chat: ActivityController<ConversationActivity>? = null

    @After
    fun tearDown() {
        // The chat comes down before the backend stops.
        chat?.pause()?.stop()?.destroy()
        backend.shutdown()
        // Later tests' chats would show this test's campaign card under their replies.
        newProcessCampaign()
    }

    /**
     * Reaches into the lazy delegate behind the singleton's instance property and overwrites its
     * cached value with a new repository, as a fresh process would have.
     */
    private fun newProcessCampaign() =
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField<Any>(StarbucksRepository::class.java, "instance\$delegate"), "_value", StarbucksRepository())

    @Test
    fun theCoffeeCardShowsUnderTheFinishedReplyAndOnceDismissedDoesNotComeBack() {
        startConsented()
        // nanoTime gives a fresh user id on every run.
        signInStored(backend, "u-coffee-${System.nanoTime()}")
        // The campaign is the process's: a new process has a new one, nothing fetched, entered or claimed yet, and no
        // screen of an earlier test (still started here) following it and counting the card's showings.
        newProcessCampaign()
        // allow_show_times of 3 is the card's allowance of showings; the test expects a dismiss to
        // use up whatever remains.
        backend.share.starbucksActivity = mapOf("show_time" to true, "city_hit" to true, "allow_show_times" to 3, "h5_url" to backend.url("/coffee"))
        backend.tasks.addConversation("c1", "Fix the login bug")
        val activity = openChatFromTaskList("Fix the login bug").also { chat = it }.get()

        send(activity, "Add a retry")
        // Waits until exactly one visible card exists; the !! holds because the predicate accepts
        // only a non-null card.
        val card = awaitCard(activity) { it != null }!!
        assertEquals("AI 对话完成，免费咖啡已解锁！", (card.getChildAt(0) as TextView).text.toString())
        // Children after the title are the two buttons; index 2 is the second button, the one the
        // click below presses.
        assertEquals(listOf("立即领取", "不再提醒"), (1 until card.childCount).map { (card.getChildAt(it) as Button).text.toString() })

        (card.getChildAt(2) as Button).performClick()
        awaitCard(activity) { it == null }

        // The next finished reply stays without it: the dismiss used up the card's showings.
        send(activity, "Add a test")
        // The backend's reply to this prompt, joined and trimmed the same way as the on-screen
        // text so the two compare equal.
        val reply = backend.conversation.replyPieces("Add a test").joinToString("").trim()
        val list = activity.requireViewById<RecyclerView>(R.id.rv_messages)
        // Waits until the newest visible message is that reply, so the card check below runs only
        // after the reply has finished.
        awaitOnMain("second reply") {
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_message_content)?.text?.toString()?.trim() }
                .takeIf { it.lastOrNull() == reply }
        }
        assertTrue(cards(activity).isEmpty())
    }

    @Test
    fun aNewConversationShowsTheActivityEntryThatOpensItsPageAndNoneWithoutAnActivity() {
        startConsented()
        signInStored(backend, "u-entry-${System.nanoTime()}")
        // Opened before any activity is configured, so the backend reports none to this screen.
        val plain = openNewConversation()

        val page = backend.url("/coffee")
        backend.share.generalActivity = mapOf("hit_activity_time" to true, "icon_url" to backend.url("/entry.png"), "h5_url" to page)
        val chat = openNewConversation()
        // isShown needs the view and all its parents to be visible, so this waits until the entry
        // is really on screen.
        val entry = awaitOnMain("entry") { chat.requireViewById<View>(R.id.operation_icon_container).takeIf { it.isShown } }
        entry.performClick()
        val opened = shadowOf(chat).nextStartedActivity
        assertEquals(ShareWebViewActivity::class.java.name, opened.component?.className)
        assertEquals(page, opened.getStringExtra(ShareWebViewActivity.EXTRA_URL))

        // Opened while no activity ran: its entry stays hidden.
        assertFalse(plain.requireViewById<View>(R.id.operation_icon_container).isShown)
    }

    /**
     * Only attached rows are searched, and a card counts only when VISIBLE; a hidden container is
     * treated as no card.
     */
    private fun cards(activity: ConversationActivity): List<ViewGroup> {
        val list = activity.requireViewById<RecyclerView>(R.id.rv_messages)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<ViewGroup>(R.id.ll_promotion_cards) }
            .filter { it.visibility == View.VISIBLE }
    }

    /**
     * Wraps the result in a list so that a null card can still end the wait: awaitOnMain gets a
     * non-null list once done holds, and single unwraps it.
     */
    private fun awaitCard(activity: ConversationActivity, done: (ViewGroup?) -> Boolean): ViewGroup? =
        awaitOnMain("card") { cards(activity).singleOrNull().let { if (done(it)) listOf(it) else null } }.single()

    /**
     * setText replaces any leftover text, so each send carries only this prompt; nothing waits
     * here for the reply.
     */
    private fun send(activity: ConversationActivity, text: String) {
        activity.requireViewById<EditText>(R.id.et_input).setText(text)
        activity.requireViewById<View>(R.id.btn_send).performClick()
    }
}
