/*
 * Checks the automation manager against LocalBackend's scheduled tasks. setUp seeds an enabled a1
 * and a disabled a2, and each test opens AutomationActivity from its list intent or from the task
 * home. Tests act on Compose nodes found by test tag or text, then check both the screen and what
 * the backend recorded. Lookups span every window WindowManagerGlobal knows, since menus and
 * dialogs open in windows of their own. Built screens are kept in screens and torn down newest
 * first before the backend stops.
 */
package com.bytedance.trae.kmp.home.automation

import android.app.Activity
import android.app.NotificationManager
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.common.widget.CustomConfirmDialog
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.home.R
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.kmp.home.myspace.click
import com.bytedance.trae.kmp.home.myspace.draw
import com.bytedance.trae.kmp.home.myspace.idle
import com.bytedance.trae.kmp.home.myspace.semantics
import com.bytedance.trae.kmp.home.myspace.startSignedInForCompose
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The automation manager as the app opens it (AutomationActivity: the list from its intent, an
 * automation's detail from the task list) on the local backend's scheduled tasks.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutomationActivityTest {
    private val backend = LocalBackend().start()
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        startSignedInForCompose(backend)
        backend.automations.addTask("a1", "Morning digest", "Summarise my inbox", "0 9 * * *")
        // Cron schedules: a1 runs daily at 09:00 and a2 daily at 22:30; a2 starts disabled, yet
        // the list must still show its row and toggle.
        backend.automations.addTask("a2", "Nightly tests", "Run the suite", "30 22 * * *", enabled = false)
    }

    @After
    fun tearDown() {
        // Newest first, so a conversation goes before the list under it. runCatching keeps one
        // failed teardown from skipping the rest, and idle runs posted work before the backend
        // stops.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
        backend.shutdown()
    }

    @Test
    fun theListOpensFromItsIntentWithTheAccountsAutomations() {
        openList()
        // awaitTags returns the tags seen when both rows showed, so the toggle check below reads
        // that same snapshot.
        val shown = awaitTags { "automation_task_a1" in it && "automation_task_a2" in it }
        assertTrue("automation_toggle_a2" in shown)
    }

    @Test
    fun theSwitchTurnsAnAutomationOff() {
        openList()
        awaitTags { "automation_toggle_a1" in it }
        tap("automation_toggle_a1")
        // takeIf turns a still-enabled a1 into null, keeping await polling until the backend's
        // enabled flag reads false; true is only the non-null signal.
        await { true.takeIf { !backend.tasks.cloudTasks.getValue("a1").get("enabled").asBoolean } }
    }

    @Test
    fun runNowFromTheListStartsARunAndShowsItInTheDetail() {
        val list = openList()
        awaitTags { "automation_more_a1" in it }
        tap("automation_more_a1")
        tap("Run now")
        // singleOrNull stays null with no run or with several, so await stops only on exactly one
        // execution.
        val run = await { backend.automations.executions["a1"]?.singleOrNull() }
        awaitTags { "automation_execution_${run.get("execution_id").asString}" in it }
        // The detail showing the run is a fragment inside the list activity, opened for a1.
        assertEquals("a1", list.detail()!!.taskId())
    }

    @Test
    fun deleteFromTheDetailMenuRemovesTheAutomationAndClosesTheDetail() {
        val list = openList()
        awaitTags { "automation_task_a2" in it }
        tap("automation_task_a2")
        awaitTags { "automation_detail" in it }
        // The detail's more button is a plain view, found by content description among those
        // shown; its menu opens in a popup window.
        list.contentDescribed("cmp_automation_detail_more").performClick()
        idle()
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "Delete")
        // The row and the detail's content go as the delete is sent; the detail closes once the server has answered.
        awaitTags { "automation_task_a2" !in it && "automation_detail" !in it && list.detail() == null }
        assertNull(backend.tasks.cloudTasks["a2"])
        assertNull(list.detail())
    }

    @Test
    fun anAutomationRowOfTheTaskListOpensItsDetailWithRunsAndModelName() {
        // The task names model m-pro and the picker maps it to Pro Model, the name the detail must
        // show.
        backend.tasks.cloudTasks.getValue("a1").addProperty("model_name", "m-pro")
        backend.pickers.addModel("solo_work_remote", "m-pro", "Pro Model")
        val home = openHome()
        home.row("Morning digest").performClick()
        val intent = await { shadowOf(home).nextStartedActivity }
        // The started intent asks for the detail as the root screen.
        assertEquals(AutomationTaskDetailNavigation.ROOT_DETAIL, intent.getStringExtra(AutomationTaskDetailNavigation.EXTRA_ROOT_MODE))
        // The run is added after the row was clicked but before the detail is built, so the detail
        // must load it when it opens.
        val run = backend.automations.addRun("a1").get("execution_id").asString

        Robolectric.buildActivity(AutomationActivity::class.java, intent).setup().also(screens::add)
        awaitTags { "automation_execution_$run" in it }
        await { texts().takeIf { "Pro Model" in it && "Morning digest" in it } }
    }

    @Test
    fun aRunsConversationOpensAndItsDeletionThereLeavesTheHistory() {
        val added = backend.automations.addRun("a1")
        val run = added.get("execution_id").asString
        // The home has signed the task list in (its account is the one the runs' conversations open in).
        openHome()
        val controller = Robolectric.buildActivity(AutomationActivity::class.java, AutomationActivity.listIntent(RuntimeEnvironment.getApplication()))
            .setup().also(screens::add)
        awaitTags { "automation_task_a1" in it }
        tap("automation_task_a1")
        awaitTags { "automation_execution_$run" in it }
        tap("automation_execution_$run")
        // The list starts the conversation for a result, and its Conversation extra carries the
        // run's chat session id.
        val opened = await { shadowOf(controller.get()).nextStartedActivityForResult }
        assertEquals(ConversationActivity::class.java.name, opened.intent.component!!.className)
        // The one-argument getSerializableExtra is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        assertEquals(added.get("chat_session_id").asString, (opened.intent.getSerializableExtra("extra_conversation") as Conversation).cliConversationId)

        val chat = Robolectric.buildActivity(ConversationActivity::class.java, opened.intent).setup().also(screens::add).get()
        // Waits until the conversation is loaded before asking to delete it.
        await { chat.viewModel.conversation.value }
        chat.showDeleteDialog()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { chat.takeIf { it.isFinishing } }
        // Deleting the conversation removes a1's only run from the backend.
        assertTrue(backend.automations.executions.getValue("a1").isEmpty())

        // Robolectric doesn't hand the result back by itself; once it is delivered, the detail
        // stays open but drops the run's row.
        shadowOf(controller.get()).receiveResult(opened.intent, shadowOf(chat).resultCode, shadowOf(chat).resultIntent)
        awaitTags { "automation_detail" in it && "automation_execution_$run" !in it }
    }

    @Test
    fun theNotificationPromptShowsOnceForAListWithAutomations() {
        // With notifications off, a list that has automations asks to turn them on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        openList()
        val prompt = await { ShadowDialog.getLatestDialog() as? CustomConfirmDialog }
        assertTrue(prompt.isShowing)
        prompt.dismiss()
        // Index 0 is the first list, the only screen built so far; removing it keeps tearDown from
        // destroying it twice.
        screens.removeAt(0).pause().stop().destroy()

        openList()
        awaitTags { "automation_task_a1" in it }
        // The second list showed no new dialog: the latest one is still the dismissed prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog())
    }

    @Test
    fun createViaChatOpensAPrefilledConversation() {
        val list = openList()
        awaitTags { "automation_task_a1" in it }
        list.requireViewById<View>(R.id.automation_create_action).performClick()
        idle()
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "Create via chat")
        // Read without await: the popup item's click starts the conversation at once.
        val chat = shadowOf(list).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, chat.component!!.className)
        assertEquals(list.getString(R.string.automation_prefill), chat.getStringExtra(ConversationActivity.EXTRA_INITIAL_INPUT_TEXT))
        // The conversation starts with the prefill text and without an existing conversation.
        assertFalse(chat.hasExtra(ConversationActivity.EXTRA_CONVERSATION))
    }

    private fun openList(): AutomationActivity =
        Robolectric.buildActivity(AutomationActivity::class.java, AutomationActivity.listIntent(RuntimeEnvironment.getApplication()))
            .setup().also(screens::add).get()

    /** The home screen once its task list shows the account's automations. */
    private fun openHome(): TaskActivity =
        Robolectric.buildActivity(TaskActivity::class.java).setup().also(screens::add).get().also { it.row("Morning digest") }

    /**
     * Scans only the rows the RecyclerView has attached, so the title must be on screen; await
     * keeps looking until a row's tv_title equals title.
     */
    private fun TaskActivity.row(title: String): View {
        val rows = requireViewById<RecyclerView>(R.id.rv_tasks)
        return await { (0 until rows.childCount).map(rows::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.tv_title)?.text == title } }
    }

    /**
     * Null once the detail fragment is removed, which the delete test waits for.
     */
    private fun AutomationActivity.detail(): CmpAutomationDetailFragment? =
        supportFragmentManager.fragments.filterIsInstance<CmpAutomationDetailFragment>().firstOrNull()

    /**
     * Matches content descriptions only and keeps the first matching view that is currently shown;
     * first throws if none is.
     */
    private fun Activity.contentDescribed(description: String): View =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.first { it.isShown }

    /** Every window's views (screens, popups, dialogs): a Compose menu shows in a window of its own. */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.toList()

    private fun tags(): List<String> = windows().flatMap(::semantics).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

    private fun texts(): List<String> =
        windows().flatMap(::semantics).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Taps the node with this test tag or text, in whichever window shows it. */
    private fun tap(text: String) {
        // lastOrNull picks the newest window holding the tag or an exact text match, such as a
        // menu over its screen, and await waits for that window to appear.
        val window = await { windows().lastOrNull { view -> text in tags(view) || semantics(view).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true } } }
        click(window, text)
    }

    private fun tags(view: View) = semantics(view).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

    /**
     * takeIf passes the tags on only once done accepts them.
     */
    private fun awaitTags(done: (List<String>) -> Boolean): List<String> = await { tags().takeIf(done) }

    /** Idles the main looper and draws every window until [read] has a value (the repositories answer on their own threads). */
    private fun <T : Any> await(read: () -> T?): T {
        // A null read keeps polling; the check throws only after the deadline, listing the tags
        // then shown.
        val until = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            windows().forEach(::draw)
            read()?.let { return it }
            check(System.currentTimeMillis() < until) { "timed out; tags=${tags()}" }
            Thread.sleep(20)
        }
    }
}
