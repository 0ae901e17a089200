/*
 * Robolectric tests of the home task list against a LocalBackend. They cover what the list shows,
 * retry, search, filters, project grouping, conversation edits, server pushes and opening chats.
 * setUp stores consent, a session and a user for a per-test id, so each TaskActivity opens already
 * signed in. Tests act through views and dialogs, then poll with await. await advances the main
 * looper 50 ms at a time and, on timeout, reports the last value recorded by lastSeen. One test
 * drives DefaultTaskDomainRepository directly, with a proxy HTTP client whose requests never
 * finish, to check that logout answers a pending cloud page.
 */
package com.bytedance.trae.home.solo.task

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bytedance.trae.kmp.home.tasks.TaskAccountKey
import com.bytedance.trae.kmp.home.tasks.TaskAccountKind
import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.home.tasks.TaskDomainSnapshotStore
import com.bytedance.trae.kmp.home.tasks.TaskViewMode
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.home.R
import com.bytedance.trae.conversation.R as ConversationR
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.im.service.IMService
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

@RunWith(RobolectricTestRunner::class)
class TaskListTest {
    /**
     * Each test instance gets its own server, shut down in tearDown.
     */
    private val backend = LocalBackend().start()
    /**
     * A distinct user per test. The stored view-mode snapshot is keyed by this id.
     */
    private val userId = "u-${System.nanoTime()}"

    @Before
    fun setUp() {
        startConsented()
        // Signed in: the login module's stored session and user.
        TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
        TraeAuthStorage.saveUserInfo(UserInfo(userId, "Tester", "", "$userId@example.com", "", ""))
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
        // The expected order is the reverse of the order the items were added to the server.
        val expected = listOf("Daily report", "Write release notes", "Fix the login bug")
        // lastSeen records the current titles and returns null, so await keeps polling and can
        // print them if it times out.
        assertEquals(expected, await("task rows") { titles(list)?.takeIf { it == expected } ?: lastSeen(titles(list)) })
        assertEquals(View.GONE, home.requireViewById<View>(R.id.layout_empty_state).visibility)
    }

    @Test
    fun whenEveryTaskSourceFailsTheBannerRetriesTheLoad() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        // While the task source is unavailable every load fails, and that must show the retry
        // banner.
        backend.tasks.unavailable = true
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val banner = home.requireViewById<View>(R.id.btn_retry_network)
        await("error banner") { banner.takeIf { it.isShown } }

        backend.tasks.unavailable = false
        // The server is back before the tap, so the banner's retry loads the conversation.
        banner.performClick()

        awaitTitles(home.requireViewById(R.id.rv_tasks), listOf("Fix the login bug"))
        assertFalse(banner.isShown)
    }

    @Test
    fun searchShowsTheConversationsTheServerFinds() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.tasks.addConversation("c2", "Write release notes")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        awaitTitles(list, listOf("Write release notes", "Fix the login bug"))

        home.requireViewById<View>(R.id.btn_task_search_entry).performClick()
        // The query is upper case and the title is not, so the server's search must match
        // regardless of case.
        home.requireViewById<EditText>(R.id.et_task_search).setText("LOGIN")

        awaitTitles(list, listOf("Fix the login bug"))
        // While searching, the fixed header is hidden, and the results must come from the search
        // endpoint.
        assertEquals(View.GONE, home.requireViewById<View>(R.id.layout_task_fixed_header).visibility)
        assertTrue("GET /api/solo_hub/v1/conversations/search" in backend.tasks.requests)
    }

    @Test
    fun filterAndViewModeChangeTheListAndTheViewModeIsKept() {
        backend.tasks.addCli("mac-1", "Work Mac")
        // c1 is a local task bound to mac-1 by cli_id, and c2 has no device, so the Cloud filter
        // keeps only c2.
        backend.tasks.addConversation("c1", "Fix the login bug", cliType = "local").addProperty("cli_id", "mac-1")
        backend.tasks.addConversation("c2", "Write release notes")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        awaitTitles(list, listOf("Write release notes", "Fix the login bug"))

        home.requireViewById<View>(R.id.ll_title_filter).performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.item_cloud).performClick()
        awaitTitles(list, listOf("Write release notes"))
        assertEquals("Cloud", home.requireViewById<TextView>(R.id.tv_title).text.toString())

        home.requireViewById<View>(R.id.layout_task_view_mode).performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.item_project_view).performClick()
        await("project view") { home.requireViewById<TextView>(R.id.tv_task_view_mode).text.toString().takeIf { it == "Projects" } }
        // Groups start collapsed; a tap on the cloud group's header shows its task.
        val header = await("cloud group") {
            (0 until list.childCount).map(list::getChildAt).firstOrNull {
                it.findViewById<TextView>(R.id.tv_task_project_group_title)?.text?.toString() == "Cloud (1)"
            }
        }
        header.performClick()
        awaitTitles(list, listOf("Write release notes"))
        // What the next start reads for this account.
        val account = TaskAccountKey(TaskAccountKind.PublicCloud, "", userId)
        await("stored view mode") {
            // Polled, since the stored snapshot may not hold the new mode yet when the list has
            // redrawn.
            TaskDomainSnapshotStore(KmpKeyValueStorage).readSnapshot(account).preferences.viewMode.takeIf { it == TaskViewMode.Project }
        }
    }

    @Test
    fun contextMenuPinsRenamesAndDeletesAConversation() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.tasks.addConversation("c2", "Write release notes")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        awaitTitles(list, listOf("Write release notes", "Fix the login bug"))

        row(list, "Fix the login bug").performLongClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.menu_pin).performClick()
        // Pinning moves c1 to the top, sets is_pinned on the server and shows the pin icon on its
        // row.
        awaitTitles(list, listOf("Fix the login bug", "Write release notes"))
        assertEquals(true, backend.tasks.conversations["c1"]!!.get("is_pinned").asBoolean)
        assertEquals(View.VISIBLE, row(list, "Fix the login bug").requireViewById<View>(R.id.iv_pin).visibility)

        row(list, "Fix the login bug").performLongClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.menu_rename).performClick()
        // The rename dialog's only EditText gets the new title, and then its confirm button is
        // tapped.
        confirm(ShadowDialog.getLatestDialog()) { views -> views.filterIsInstance<EditText>().single().setText("Fix the sign-in bug") }
        awaitTitles(list, listOf("Fix the sign-in bug", "Write release notes"))
        assertEquals("Fix the sign-in bug", backend.tasks.conversations["c1"]!!.get("title").asString)

        row(list, "Write release notes").performLongClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.menu_delete).performClick()
        // Deleting needs only confirmation, so nothing is filled in.
        confirm(ShadowDialog.getLatestDialog()) {}
        awaitTitles(list, listOf("Fix the sign-in bug"))
        assertFalse(backend.tasks.conversations.containsKey("c2"))
    }

    @Test
    fun serverPushesChangeTheListedConversationsAndAutomations() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        backend.tasks.addCloudTask("a1", "Daily report")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        awaitTitles(list, listOf("Daily report", "Fix the login bug"))

        enableBatchPush()
        // conversation update (proto 5), then a cloud scheduled task deleted (proto 12)
        backend.push(frame(1, 5, JSONObject().put("id", "c1").put("title", "Fix the sign-in bug")))
        backend.push(frame(2, 12, JSONObject().put("scheduled_task_id", "a1").put("cli_type", "remote")))

        // The renamed conversation stays, and the deleted automation leaves the list.
        awaitTitles(list, listOf("Fix the sign-in bug"))
    }

    @Test
    fun devicePushesRefreshTheDeviceCatalogAndTheTasksShown() {
        backend.tasks.addCli("mac-1", "Work Mac")
        backend.tasks.addConversation("c1", "Fix the login bug", cliType = "local").addProperty("cli_id", "mac-1")
        backend.tasks.addConversation("c2", "Write release notes")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        awaitTitles(list, listOf("Write release notes", "Fix the login bug"))
        home.requireViewById<View>(R.id.ll_title_filter).performClick()
        val devices = ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(R.id.ll_device_container)
        assertEquals("Work Mac", devices.getChildAt(0).requireViewById<TextView>(R.id.tv_device_name).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        enableBatchPush()

        // Unbound on the server: the unbind push drops the device's task from the list.
        backend.tasks.clis.remove("mac-1")
        // The unbind push carries an empty payload. The list changes because the server's device
        // catalog no longer has mac-1.
        backend.push(frame(1, IMService.PROTO_CLI_UNBIND, JSONObject()))
        awaitTitles(list, listOf("Write release notes"))

        // A new device registers with a task: the register push shows it.
        backend.tasks.addCli("pc-2", "Office PC")
        backend.tasks.addConversation("c3", "Port the build", cliType = "local").addProperty("cli_id", "pc-2")
        // The register push names the new device and its type. c3 then joins the list ahead of c2.
        backend.push(frame(2, IMService.PROTO_CLI_REGISTER, JSONObject().put("cli_id", "pc-2").put("cli_type", "local")))
        awaitTitles(list, listOf("Port the build", "Write release notes"))
    }

    @Test
    fun tappingAConversationOpensItInTheChatScreen() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        awaitTitles(list, listOf("Fix the login bug"))

        row(list, "Fix the login bug").performClick()

        // Polls until the row's click has recorded a started activity.
        val intent = await("chat intent") { shadowOf(home).nextStartedActivity }
        assertEquals("com.bytedance.trae.conversation.ConversationActivity", intent.component!!.className)
        assertEquals("task_list", intent.getStringExtra("extra_enter_from"))
        val conversation = intent.getSerializableExtra("extra_conversation") as Conversation
        // The backend gives c1 the cli conversation id session-c1, and both ids must reach the
        // chat.
        assertEquals("c1" to "session-c1", conversation.id to conversation.cliConversationId)
    }

    @Test
    fun quickCreateInAProjectOpensTheChatOnItsLatestConversation() {
        backend.tasks.addCli("mac-1", "Work Mac")
        backend.tasks.addConversation("c1", "Fix the login bug", cliType = "local").apply {
            addProperty("cli_id", "mac-1")
            // The project path groups c1 under that project, where it is the only and so the
            // latest conversation.
            addProperty("owner_project_absolute_path", "/Users/dev/shop-app")
        }
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = home.requireViewById<RecyclerView>(R.id.rv_tasks)
        awaitTitles(list, listOf("Fix the login bug"))
        home.requireViewById<View>(R.id.layout_task_view_mode).performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.item_project_view).performClick()

        val quickCreate = await("quick create") {
            (0 until list.childCount).map(list::getChildAt)
                .firstNotNullOfOrNull { it.findViewById<View>(R.id.btn_task_project_quick_create)?.takeIf(View::isShown) }
        }
        quickCreate.performClick()

        val intent = shadowOf(home).nextStartedActivity
        assertEquals("com.bytedance.trae.conversation.ConversationActivity", intent.component!!.className)
        // Quick create opens the chat on c1, the project's latest conversation, and not on a new
        // one.
        assertEquals("c1", (intent.getSerializableExtra("extra_conversation") as Conversation).id)
    }

    @Test
    fun theNewTaskEntryOpensANewConversationWhoseFirstMessageCreatesATask() {
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val newTask = home.requireViewById<TextView>(R.id.fab_add)
        assertTrue(newTask.isShown)
        assertEquals("New task", newTask.text.toString())

        newTask.performClick()

        val intent = shadowOf(home).nextStartedActivity
        assertEquals("task_list", intent.getStringExtra("extra_enter_from"))
        // There is no conversation extra, so the chat starts without one.
        assertFalse(intent.hasExtra("extra_conversation"))
        // Built through the controller, so the finally block can take the chat through pause, stop
        // and destroy.
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, intent).setup()
        try {
            chat.get().requireViewById<EditText>(ConversationR.id.et_input).setText("Add a retry")
            chat.get().requireViewById<View>(ConversationR.id.btn_send).performClick()
            // singleOrNull stays null until exactly one create request has been recorded, so await
            // waits for it.
            val task = await("created task") { backend.conversation.createdTasks.singleOrNull() }
            // The create request names no conversation_id, so the server makes a new conversation.
            assertFalse(task.has("conversation_id"))
            // The server made it a conversation of its own, titled by the message.
            assertEquals(listOf("Add a retry"), backend.tasks.conversations.values.map { it.get("title").asString })
        } finally {
            chat.pause().stop().destroy()
        }
    }

    @Test
    fun aConversationKeepsItsCliTypeOnTheWayThroughTheTaskList() {
        val conversation = Conversation(id = "c1", cliConversationId = "s1", cliType = "remote")
        // Converting to the task-list model and back keeps cliType.
        assertEquals("remote", conversation.toTaskConversation()!!.toAndroidConversation().cliType)
    }

    @Test
    fun aCloudPageStillLoadingWhenTheUserLogsOutAnswersItsCaller() = runBlocking {
        // Completed once the cloud-definitions request is made, so logout runs while that request
        // is still in flight.
        val asked = CompletableDeferred<Unit>()
        // every request stays in flight until it is cancelled
        val http = Proxy.newProxyInstance(KmpHttpClient::class.java.classLoader, arrayOf(KmpHttpClient::class.java)) { _, _, args ->
            val inFlight: suspend () -> Nothing = {
                if (args[1] == "/api/remote/v1/scheduled_tasks") asked.complete(Unit)
                awaitCancellation()
            }
            @Suppress("UNCHECKED_CAST")
            inFlight.startCoroutineUninterceptedOrReturn(args.last() as Continuation<Nothing>)
        } as KmpHttpClient
        // The repository's scope, built on a SupervisorJob so one failing child does not cancel
        // the others. It is cancelled at the end of the test.
        val owner = CoroutineScope(SupervisorJob())
        val repository = DefaultTaskDomainRepository(http, TaskDomainSnapshotStore(KmpKeyValueStorage), owner, { "en" }, { "UTC" })
        repository.activate(TaskAccountKey(TaskAccountKind.PublicCloud, "", userId), refresh = false, migratedViewMode = null)
        // Runs on Dispatchers.Default, so the runBlocking thread stays free to wait for the
        // request and call logout.
        val page = CoroutineScope(Dispatchers.Default).async { repository.refreshCloudDefinitions() }
        withTimeout(10_000) { asked.await() }
        repository.logout()
        // After logout the pending page must complete with false rather than hang. Each wait fails
        // the test after 10 s.
        assertFalse(withTimeout(10_000) { page.await() })
        owner.cancel()
    }

    /** The websocket reads the batch-push switch once per process: the same one the network tests set. */
    private fun enableBatchPush() {
        SettingsManager.init(RuntimeEnvironment.getApplication())
        // The switch is stored as a JSON string nested inside the settings object.
        val switch = JSONObject().put("enable_open", 1).put("max_buffer_size", 2).put("max_wait_time_ms", 1)
        SettingsManager.updateSettings(SettingsData(JSONObject().put("batch_push_switch", switch.toString()), "t1"))
    }

    /**
     * Builds one push frame: a msgs array with a single message whose data is the payload
     * serialized as a string, not as a nested object.
     */
    private fun frame(seq: Long, proto: Int, data: JSONObject) = JSONObject().put(
        "msgs",
        JSONArray().put(JSONObject().put("down_seq_id", seq).put("proto", proto).put("data", data.toString())),
    ).toString()

    /**
     * first throws NoSuchElementException when no shown row has the title, which fails the test at
     * once.
     */
    private fun row(list: RecyclerView, title: String): View = (0 until list.childCount).map(list::getChildAt)
        .first { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() == title }

    /** Fills a confirm dialog's views, then taps its confirm (last) button. */
    private fun confirm(dialog: Dialog, fill: (List<View>) -> Unit) {
        val views = mutableListOf<View>()
        // Visits the dialog's views depth-first from the decor view, so the last Button collected
        // is the last one in layout order.
        fun walk(view: View) {
            views += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        fill(views)
        views.filterIsInstance<Button>().last().performClick()
    }

    private fun awaitTitles(list: RecyclerView, expected: List<String>) {
        // A timeout fails inside await and reports the last titles seen. Otherwise the titles
        // compared here are already equal.
        assertEquals(expected, await("rows $expected") { titles(list)?.takeIf { it == expected } ?: lastSeen(titles(list)) })
    }

    /** Shown row titles, once the list shows some. */
    internal fun titles(list: RecyclerView): List<String>? = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }
        .takeIf { it.isNotEmpty() }

    /**
     * The value most recently passed to lastSeen, printed when await times out.
     */
    private var seen: Any? = null

    /**
     * Returns null so it can end an elvis chain and keep await polling.
     */
    private fun lastSeen(value: Any?): Nothing? {
        seen = value
        return null
    }

    internal fun <T : Any> await(what: String, read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // Each round advances the main looper's clock by 50 ms, running posted and delayed
            // work, before read is called.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            read()?.let { return it }
            // After 30 s of real time, fails with what was awaited and the last recorded value.
            if (System.currentTimeMillis() > deadline) fail("no $what; last seen: $seen")
            Thread.sleep(20)
        }
    }
}
