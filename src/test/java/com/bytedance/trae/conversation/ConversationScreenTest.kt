/*
 * Runs the conversation screen end to end against an in-process LocalBackend. It covers loading
 * history and retrying it, a scheduled-task run, sending and streamed replies, refused messages,
 * suggestions, templates, checkpoint dialogs, the intranet banner and the title-bar menu. setUp
 * clears the stream listeners and stores a session token issued by the backend together with a
 * test user. Every chat opened is kept in chats, so tearDown can destroy each one before the
 * backend shuts down. The helpers find views by walking view trees, and they wait on the main
 * thread until a reader returns a non-null value.
 */
package com.bytedance.trae.conversation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import com.google.gson.JsonParser
import android.net.ConnectivityManager
import com.bytedance.trae.login.api.LoginPlatformConstants
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.FrontierSwitchConfig
import com.bytedance.trae.network.IntranetConnectivityMonitor
import com.bytedance.trae.network.IntranetReachability
import org.robolectric.shadows.ShadowNetwork
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConversationScreenTest {
    /**
     * A new backend for each test instance; it is shut down in tearDown after the chats are
     * destroyed.
     */
    private val backend = LocalBackend().start()
    /**
     * The controllers of every chat a test opened, so tearDown can take each one through pause,
     * stop and destroy.
     */
    private val chats = mutableListOf<ActivityController<ConversationActivity>>()
    /**
     * A nanoTime-based id, so the stored user differs from one test to the next.
     */
    private val userId = "u-${System.nanoTime()}"

    @Before
    fun setUp() {
        // A new process has no chat following the stream yet: chats earlier tests left started would take this test's
        // replies (each backend names its conversations c1, c2, …) and show their own checkpoint dialogs.
        FrontierSwitchConfig.messageListeners.clear()
        startConsented()
        // issueSession's first value is stored as the JWT that the screen's requests carry.
        TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
        TraeAuthStorage.saveUserInfo(UserInfo(userId, "Tester", "", "$userId@example.com", "", ""))
    }

    @After
    fun tearDown() {
        // A chat left open would keep its view model listening to the next test's stream.
        chats.forEach { it.pause().stop().destroy() }
        backend.shutdown()
    }

    @Test
    fun aConversationOpenedFromTheTaskListShowsItsHistory() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.conversation.addMessage("c1", "user", "Why does the login fail?")
        backend.conversation.addMessage("c1", "assistant", "The token expired.")
        // The history response is held until the latch is counted down, so the loading view can be
        // seen before the messages arrive.
        val gate = java.util.concurrent.CountDownLatch(1).also { backend.conversation.historyGate = it }

        val chat = openFromTaskList("Fix the login bug")
        val loading = chat.requireViewById<View>(R.id.pb_anchor_loading)
        await("loading shown") { loading.isShown.takeIf { it } }
        // Released only after the loading view was seen; the test then checks that the view goes
        // away once the messages show.
        gate.countDown()

        assertEquals(listOf("Why does the login fail?", "The token expired."), awaitMessages(chat) { it.size == 2 })
        assertFalse(loading.isShown)
    }

    @Test
    fun aHistoryThatFailsToLoadShowsTheErrorViewAndRetryShowsTheMessages() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.conversation.addMessage("c1", "user", "Why does the login fail?")
        backend.conversation.addMessage("c1", "assistant", "The token expired.")
        // Only the first history load fails, so the retry gets the messages.
        backend.conversation.failingHistoryLoads.set(1)

        val chat = openFromTaskList("Fix the login bug")
        val error = await("load error") { chat.requireViewById<View>(R.id.layout_load_error).takeIf { it.isShown } }
        chat.requireViewById<View>(R.id.btn_retry).performClick()

        assertEquals(listOf("Why does the login fail?", "The token expired."), awaitMessages(chat) { it.size == 2 })
        assertFalse(error.isShown)
    }

    @Test
    fun anAutomationRunsConversationIsPreparedFromTheServerBeforeItShows() {
        // A run of an automation: hidden_status "scheduled_task" and the id of the automation it
        // belongs to.
        backend.tasks.addConversation("r1", "Daily report").apply {
            addProperty("hidden_status", "scheduled_task")
            addProperty("scheduled_task_id", "a1")
        }
        backend.conversation.addMessage("r1", "user", "Summarize today's commits")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val run = Conversation(id = "r1", hiddenStatus = "scheduled_task", scheduledTaskId = "a1")
        // The chat is opened with a Conversation that holds neither title nor CLI id, so both must
        // come from the server.
        home.startActivity(Intent().setClassName(home, ConversationActivity::class.java.name).putExtra("extra_conversation", run))

        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(home).nextStartedActivity).setup().also(chats::add).get()

        assertEquals(listOf("Summarize today's commits"), awaitMessages(chat) { it.isNotEmpty() })
        assertEquals("Daily report", chat.binding.titleBar.getTitle().toString())
        // "session-r1" is the CLI conversation id the backend gives conversation r1.
        assertEquals("session-r1", chat.viewModel.conversation.value?.cliConversationId)
    }

    @Test
    fun aSentMessageIsAnsweredByTheStreamedReplyAndEmptyInputIsNotSent() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        val send = chat.requireViewById<View>(R.id.btn_send)
        val input = chat.requireViewById<EditText>(R.id.et_input)

        // Blank input must leave send disabled; the click that follows must create no task, which
        // the count of 1 below confirms.
        input.setText("   ")
        assertFalse(send.isEnabled)
        send.performClick()

        input.setText("Add a retry")
        send.performClick()

        // The reply is built from the backend's streamed pieces joined and trimmed, just as
        // awaitMessages trims each shown text.
        val reply = backend.conversation.replyPieces("Add a retry").joinToString("").trim()
        assertEquals(listOf("Add a retry", reply), awaitMessages(chat) { it.lastOrNull() == reply })
        assertEquals(1, backend.conversation.createdTasks.size)
        assertEquals("c1", backend.conversation.createdTasks.single().get("conversation_id").asString)
        // with nothing picked the text goes as one text part, with no attachments
        val message = backend.conversation.createdTasks.single().getAsJsonObject("initial_message")
        assertEquals("""[{"type":"text","text":"Add a retry"}]""", message.get("query").asString)
        assertEquals(0, message.getAsJsonArray("attachments").size())
        // The input is cleared once the message is sent.
        assertTrue(input.text.isEmpty())
    }

    @Test
    fun aMessageTheServerRefusesToAddLeavesNoTaskRunning() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        // The backend refuses to add messages to c1, so sending shows a toast and the task must
        // not be marked as running.
        backend.conversation.appendRefused += "c1"
        val chat = openFromTaskList("Fix the login bug")
        send(chat, "Add a retry")

        await("refusal") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "A message cannot be added to this task now" } }
        assertFalse(chat.viewModel.isTaskRunning.value)
    }

    @Test
    fun afterAReplyTheSuggestedFollowUpsShowAndATappedOneIsSent() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        send(chat, "Add a retry")

        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        val expected = backend.conversation.suggestionsFor("Add a retry")
        // The suggestions sit inside a message list item; the test waits until their texts equal
        // the backend's suggestions, in order.
        val bubbles = await("suggestions") {
            (0 until list.childCount).map(list::getChildAt).firstNotNullOfOrNull { it.findViewById<android.view.ViewGroup>(R.id.ll_query_suggest_container) }
                ?.let { container -> (0 until container.childCount).map { container.getChildAt(it) as TextView } }
                ?.takeIf { bubbles -> bubbles.map { it.text.toString() } == expected }
        }
        bubbles.first().performClick()

        // Tapping a suggestion sends it as a second task.
        await("suggestion sent") { backend.conversation.createdTasks.takeIf { it.size == 2 } }
        awaitMessages(chat) { it.contains(expected.first()) }
    }

    @Test
    fun aNewConversationOffersTheTemplatesAndATappedOneStartsTheConversation() {
        backend.conversation.addTemplate("Write a README", "Write a README for my project")
        // A template with maxShowCount 0 must not be listed.
        backend.conversation.addTemplate("Seen enough", "Never shown", maxShowCount = 0)
        // A new conversation: the chat screen started from home without a conversation.
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        home.startActivity(Intent().setClassName(home, ConversationActivity::class.java.name).putExtra("extra_enter_from", "task_list"))
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(home).nextStartedActivity).setup().also(chats::add).get()

        val templates = chat.requireViewById<RecyclerView>(R.id.rv_task_templates)
        val titles = await("templates") {
            (0 until templates.childCount).map { templates.getChildAt(it).requireViewById<TextView>(R.id.tv_task_template_title) }
                .takeIf { it.isNotEmpty() && templates.isShown }
        }
        assertEquals(listOf("Write a README"), titles.map { it.text.toString() })
        (titles.single().parent as View).performClick()

        val reply = backend.conversation.replyPieces("Write a README for my project").joinToString("").trim()
        assertEquals(listOf("Write a README for my project", reply), awaitMessages(chat) { it.lastOrNull() == reply })
        // A new conversation's task is created without a conversation_id, and the templates hide
        // once it has started.
        assertFalse(backend.conversation.createdTasks.single().has("conversation_id"))
        assertFalse(templates.isShown)
    }

    @Test
    fun aPlanCheckpointIsAnsweredFromItsDialog() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        send(chat, "Plan: add a retry")

        // The reply to this message carries a plan checkpoint, which the screen shows as an
        // AlertDialog.
        val dialog = await("checkpoint dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals("Execute the plan?", dialog.requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Confirmations are recorded per conversation; singleOrNull waits until exactly one has
        // arrived.
        val confirmation = await("confirmation") { backend.confirmations["c1"]?.singleOrNull() }
        val taskId = backend.tasks.conversations["c1"]!!.get("latest_task_id").asString
        // An approval names the task, the plan item "plan-" plus the task id, and the tool
        // "ExitPlanMode".
        assertEquals(listOf("approve", taskId, "plan-$taskId", "ExitPlanMode"),
            listOf("decision", "task_id", "plan_item_id", "tool_name").map { confirmation.get(it).asString })
    }

    @Test
    fun aScheduleCheckpointSendsTheChangesTheUserAsksFor() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        send(chat, "Schedule: Summarize the commits")

        val dialog = await("schedule dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals("Create this scheduled task?", dialog.requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        (withText(dialog.window!!.decorView, "Make changes")!!.parent as View).performClick()
        dialog.requireViewById<EditText>(R.id.et_custom_answer).setText("  Run it at noon ")
        (withText(dialog.window!!.decorView, "Confirm")!!.parent as View).performClick()

        val answer = await("answer") { backend.confirmations["c1"]?.singleOrNull() }
        assertEquals("skip", answer.get("decision").asString)
        // The typed reason is sent trimmed inside the params JSON, and the decision is "skip".
        assertEquals("Run it at noon", JsonParser.parseString(answer.get("params").asString).asJsonObject.get("reason").asString)
        await("dialog closed") { dialog.isShowing.takeIf { !it } }
        // After the answer, the schedule block in the message list shows "Making changes".
        await("block") { scheduleBlockTexts(chat).takeIf { "Making changes" in it } }
    }

    @Test
    fun anAgentsQuestionIsAnsweredByTheTappedOption() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        send(chat, "Ask: Which database? Postgres, SQLite")

        val dialog = await("question dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        withText(dialog.window!!.decorView, "Postgres")!!.performClick()
        // Tapping a second option replaces the first: only SQLite is sent as selected.
        withText(dialog.window!!.decorView, "SQLite")!!.performClick()

        val answer = await("answer") { backend.confirmations["c1"]?.singleOrNull() }
        assertEquals("confirm", answer.get("decision").asString)
        assertEquals("""{"answers":{"Which database?":{"selectedOptions":["SQLite"]}}}""", answer.get("params").asString)
        await("dialog closed") { dialog.isShowing.takeIf { !it } }
    }

    @Test
    fun aFreeTextAnswerIsTypedOnTheInputScreen() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        send(chat, "Ask: What should the report be called?")

        val dialog = await("question dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // "Other…" closes the question dialog and opens CheckpointInputDialog for typed input.
        withText(dialog.window!!.decorView, "Other…")!!.performClick()
        val input = await("input screen") { chat.supportFragmentManager.findFragmentByTag("CheckpointInputDialog")?.view }
        assertFalse(dialog.isShowing)
        input.requireViewById<EditText>(R.id.et_input).setText("Weekly digest")
        input.requireViewById<View>(R.id.btn_confirm).performClick()

        val answer = await("answer") { backend.confirmations["c1"]?.singleOrNull() }
        // A typed answer goes with an empty selectedOptions list and the text as customInput.
        assertEquals("""{"answers":{"What should the report be called?":{"selectedOptions":[],"customInput":"Weekly digest"}}}""", answer.get("params").asString)
        // The input fragment is removed once its answer is sent.
        assertNull(chat.supportFragmentManager.findFragmentByTag("CheckpointInputDialog"))
        await("dialog closed") { dialog.isShowing.takeIf { !it } }
    }

    @Test
    fun theIntranetBannerShowsWhenANetworkChangeFindsTheBackendOutOfReach() {
        TraeAuthStorage.saveLoginPlatform(LoginPlatformConstants.BYTECLOUD)
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")
        val banner = chat.requireViewById<View>(R.id.tv_intranet_banner)
        // Waits for Reachable first, so the banner later follows a real change from reachable to
        // unreachable.
        await("reachable") { IntranetConnectivityMonitor.reachability.value.takeIf { it == IntranetReachability.Reachable } }
        assertFalse(banner.isShown)

        // The backend's address now leads nowhere: a port no server listens on.
        DebugSettings.backendBaseUrl = "http://localhost:${ServerSocket(0).use { it.localPort }}/"
        // Every registered network callback is told the network was lost, as on a network change,
        // so the reachability check runs again against the dead address.
        shadowOf(chat.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }

        await("banner") { banner.isShown.takeIf { it } }
    }

    @Test
    fun theMenuPinsRenamesAndDeletesTheConversation() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openFromTaskList("Fix the login bug")

        menuItem(chat, R.id.menu_pin).performClick()
        // The pin is checked on the backend first; the menu is then reopened until its item offers
        // "Unpin".
        await("pinned") { backend.tasks.conversations["c1"]!!.get("is_pinned").asBoolean.takeIf { it } }
        await("unpin offered") { menuItem(chat, R.id.menu_pin).text.toString().takeIf { it == "Unpin" } }

        menuItem(chat, R.id.menu_rename).performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        // The rename dialog's first EditText gets the new title before the positive button
        // confirms it.
        findEditText(rename.window!!.decorView)!!.setText("Fix the sign-in bug")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("renamed") { backend.tasks.conversations["c1"]!!.get("title").asString.takeIf { it == "Fix the sign-in bug" } }
        await("title") { chat.binding.titleBar.getTitle().toString().takeIf { it == "Fix the sign-in bug" } }

        menuItem(chat, R.id.menu_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the delete finishes the screen and removes the conversation from the backend.
        await("closed") { chat.isFinishing.takeIf { it } }
        assertFalse(backend.tasks.conversations.containsKey("c1"))
    }

    private fun send(chat: ConversationActivity, text: String) {
        chat.requireViewById<EditText>(R.id.et_input).setText(text)
        chat.requireViewById<View>(R.id.btn_send).performClick()
    }

    /** Opens the title bar's menu and returns one of its items. */
    private fun menuItem(chat: ConversationActivity, id: Int): TextView {
        // Any open menu is dismissed first, so the tap opens a new popup whose item texts are
        // current.
        chat.menuPopupWindow?.dismiss()
        chat.binding.titleBar.getRightActionVisualAnchor(0)!!.performClick()
        return chat.menuPopupWindow!!.contentView.requireViewById(id)
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text.
     */
    private fun withText(view: View, text: String): TextView? = (view as? TextView)?.takeIf { it.text.toString() == text }
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { withText(group.getChildAt(it), text) } }

    /**
     * Texts of the schedule blocks that are shown in the attached message rows, in list order.
     * Every child of a block is cast to TextView.
     */
    private fun scheduleBlockTexts(chat: ConversationActivity): List<String> {
        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.view.ViewGroup>(R.id.ll_schedule_block)?.takeIf(View::isShown) }
            .flatMap { block -> (0 until block.childCount).map { (block.getChildAt(it) as TextView).text.toString() } }
    }

    /**
     * Depth-first search for the first EditText, the root included.
     */
    private fun findEditText(view: View): EditText? = view as? EditText
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findEditText(group.getChildAt(it)) } }

    /**
     * The controller is kept in chats so tearDown destroys it.
     */
    private fun openFromTaskList(title: String): ConversationActivity = openChatFromTaskList(title).also(chats::add).get()

    /** The texts the message list shows, once [done] holds for them. */
    private fun awaitMessages(chat: ConversationActivity, done: (List<String>) -> Boolean): List<String> {
        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        return await("messages") {
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_message_content)?.text?.toString()?.trim() }
                .takeIf(done)
        }
    }

    /**
     * Delegates to awaitOnMain, which keeps calling read until it returns a non-null value,
     * labelled by what.
     */
    private fun <T : Any> await(what: String, read: () -> T?): T = com.bytedance.trae.awaitOnMain(what, read)
}
