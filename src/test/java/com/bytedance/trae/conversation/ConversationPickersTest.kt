/*
 * Drives the pickers on the conversation screen (location, repository and branch, model, skills,
 * plugins) against an in-process LocalBackend. Each test then checks the create-task request the
 * backend received. setUp consents and signs in a user whose id is made unique with nanoTime. A
 * test opens a chat with newChat, taps a picker view, waits for its sheet by fragment tag with
 * sheet, and taps rows by their text with clickText. send fills the input, taps send and returns
 * the backend's latest created task. All waits go through awaitOnMain, which polls a reader until
 * it returns a non-null value.
 */
package com.bytedance.trae.conversation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.devices.TaskLocationBottomSheet
import com.bytedance.trae.conversation.network.ModelCapabilityRepository
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.signInStored
import com.bytedance.trae.startConsented
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConversationPickersTest {
    /**
     * Started when the test instance is built, so each test gets its own backend; tearDown shuts
     * it down.
     */
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        // A user id made unique with nanoTime is signed in for each test.
        signInStored(backend, "u-${System.nanoTime()}")
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aComputerConnectedFromTheLocationPickerIsPickedAndRunsTheTask() {
        val chat = newChat()
        chat.requireViewById<View>(R.id.tv_picker_location).performClick()
        val picker = sheet<TaskLocationBottomSheet>(chat, "TaskLocationBottomSheet")
        // "Connect a computer" opens the connect guide as a child fragment of the location sheet,
        // not of the activity.
        clickText(picker, "Connect a computer")
        val guide = await("connect guide") { picker.childFragmentManager.findFragmentByTag("DeviceManagementSheetFragment")?.takeIf { it.isAdded } }

        // The computer signs in while the guide polls.
        backend.tasks.addCli("d1", "My Mac").addProperty("registered_at", "2026-12-01T00:00:00Z")
        // Advances the main looper's clock by six seconds, so the guide's delayed polls run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        await("guide closed") { (!guide.isAdded).takeIf { it } }
        clickText(picker, "My Mac")

        await("location") { chat.requireViewById<TextView>(R.id.tv_picker_location).text.toString().takeIf { it == "My Mac" } }
        val task = send(chat, "Build it")
        // A computer picked as the location is sent with its id and device_type "local".
        assertEquals(listOf("d1", "local"), listOf(task.get("device_id").asString, task.get("device_type").asString))
    }

    @Test
    fun anIdeProjectPickedForOneNewConversationIsWhereTheNextOneRuns() {
        // An IDE-type computer with one project "app" at /work/app; picking both shows "Studio ·
        // app".
        backend.tasks.addCli("d2", "Studio", type = "local_ide").addProperty("registered_at", "2026-12-01T00:00:00Z")
        backend.pickers.addProject("d2", "p1", "app", "/work/app")
        val first = newChat()
        first.requireViewById<View>(R.id.tv_picker_location).performClick()
        val picker = sheet<TaskLocationBottomSheet>(first, "TaskLocationBottomSheet")
        clickText(picker, "Studio")
        clickText(picker, "app")
        await("location") { first.requireViewById<TextView>(R.id.tv_picker_location).text.toString().takeIf { it == "Studio · app" } }

        // The second chat is never touched: it must restore the earlier pick on its own.
        val next = newChat()
        await("restored") { next.requireViewById<TextView>(R.id.tv_picker_location).text.toString().takeIf { it == "Studio · app" } }
        val task = send(next, "Refactor")
        // The restored pick sends the device, the project's directory and the project id.
        assertEquals(listOf("d2", "/work/app", "p1"), listOf("device_id", "work_space_dir", "project_id").map { task.get(it).asString })
    }

    @Test
    fun aRememberedComputerThatWentOfflineGivesWayToTheCloud() {
        backend.tasks.addCli("d1", "My Mac").addProperty("registered_at", "2026-12-01T00:00:00Z")
        val first = newChat()
        first.requireViewById<View>(R.id.tv_picker_location).performClick()
        clickText(sheet<TaskLocationBottomSheet>(first, "TaskLocationBottomSheet"), "My Mac")
        await("location") { first.requireViewById<TextView>(R.id.tv_picker_location).text.toString().takeIf { it == "My Mac" } }

        // The stored computer turns offline after it was picked, so the next chat has to fall back
        // to "Cloud" and send device_type "remote".
        backend.tasks.clis["d1"]!!.addProperty("status", "offline")
        val next = newChat()
        await("cloud") { next.requireViewById<TextView>(R.id.tv_picker_location).text.toString().takeIf { it == "Cloud" } }
        assertEquals("remote", send(next, "Build it").get("device_type").asString)
    }

    @Test
    fun aGitProviderThatIsNotConnectedIsToldInsteadOfAnEmptyList() {
        // With the git provider not connected, tapping the repository picker shows a toast instead
        // of a sheet.
        backend.pickers.gitConnected = false
        val chat = newChat()
        chat.requireViewById<View>(R.id.tv_picker_repo).performClick()
        val message = chat.getString(com.bytedance.trae.multilanguage.R.string.trae_github_connect_message)
        await("toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == message } }
    }

    @Test
    fun aPickedRepositoryAndBranchGoWithTheCloudTask() {
        // One repository with branches "main" and "dev"; picking the repository sets "main" as the
        // branch before the branch picker is used.
        backend.pickers.addRepository("me/app", "https://github.com/me/app", "main", "dev")
        val chat = newChat()
        await("cloud") { chat.requireViewById<TextView>(R.id.tv_picker_location).text.toString().takeIf { it == "Cloud" } }
        chat.requireViewById<View>(R.id.tv_picker_repo).performClick()
        clickText(sheet<DialogFragment>(chat, "GitRepoSelectBottomSheet"), "app")
        await("default branch") { chat.requireViewById<TextView>(R.id.tv_picker_branch).text.toString().takeIf { it == "main" } }
        chat.requireViewById<View>(R.id.tv_picker_branch).performClick()
        clickText(sheet<DialogFragment>(chat, "BranchSelectBottomSheet"), "dev")
        await("branch") { chat.requireViewById<TextView>(R.id.tv_picker_branch).text.toString().takeIf { it == "dev" } }

        val source = send(chat, "Fix the build").getAsJsonObject("source")
        assertEquals(listOf("https://github.com/me/app", "dev"), listOf(source.get("repo_url").asString, source.get("branch").asString))
    }

    @Test
    fun aModelPickedWithMaxModeIsSentAsMaxAndItsEffortIsKept() {
        backend.pickers.addModel("solo_agent_remote", "m1", "Model One", true, "high", "light")
        val chat = newChat()
        chat.requireViewById<View>(R.id.tv_picker_model).performClick()
        val models = sheet<DialogFragment>(chat, "ModelSelectBottomSheet")
        // The model's row is the parent of its name view; its second child opens the capability
        // sheet instead of picking the model.
        val row = await("model") { findText(models.requireView(), "Model One") }.parent as ViewGroup
        row.getChildAt(1).performClick()
        val capability = sheet<DialogFragment>(chat, "ModelCapabilityBottomSheet")
        (find(capability.requireView()) { it is SwitchCompat } as SwitchCompat).performClick()
        find(capability.requireView()) { it.contentDescription == "thinking_effort_row" }!!.performClick()
        // The effort menu is a popup window, found as the application's latest popup while it is
        // showing.
        val popup = await("effort menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        (findText(popup.contentView, "Light")!!.parent as View).performClick()
        // The capability sheet is closed first; the model is picked only by the following tap on
        // its row.
        capability.dismiss()
        row.performClick()
        await("model picked") { chat.requireViewById<TextView>(R.id.tv_picker_model).text.toString().takeIf { it == "Model One" } }

        val message = send(chat, "Explain the code").getAsJsonObject("initial_message")
        assertEquals(listOf("m1", "max"), listOf(message.get("model").asString, message.get("model_selection_strategy").asString))
        // The picked effort is kept in ModelCapabilityRepository for the model, and it is also
        // sent in custom_model.
        assertEquals("light", ModelCapabilityRepository.getReasoningEffortLevel("m1"))
        assertEquals("light", message.getAsJsonObject("custom_model").get("reasoning_effort").asString)
        // The latest model list request asked only for the scene group the model was added under.
        assertEquals(listOf("solo_agent_remote"), backend.pickers.modelRequests.last().getAsJsonArray("scene_groups").map { it.asString })
    }

    @Test
    fun aModelListedWithoutTheBuiltInFlagIsPickedAsBuiltIn() {
        // builtin = null leaves the built-in flag out of the listing, yet the picked model must
        // have isBuiltin set.
        backend.pickers.addModel("solo_agent_remote", "m2", "Model Two", builtin = null)
        val chat = newChat()
        chat.requireViewById<View>(R.id.tv_picker_model).performClick()
        clickText(sheet<DialogFragment>(chat, "ModelSelectBottomSheet"), "Model Two")
        assertTrue(await("model picked") { chat.viewModel.selectedModel.value?.takeIf { it.name == "m2" } }.isBuiltin)
    }

    @Test
    fun aPickedSkillAndAPluginWhoseConnectorIsAuthorizedFirstGoIntoTheMessage() {
        backend.pickers.addSkill("review", "Code review")
        backend.pickers.addPlugin("lark-docs", "Lark Docs", "lark")
        val chat = newChat()
        chat.requireViewById<View>(R.id.tv_picker_skills).performClick()
        clickText(sheet<DialogFragment>(chat, "SkillsBottomSheet"), "Code review")
        chat.requireViewById<View>(R.id.tv_picker_plugins).performClick()
        clickText(sheet<DialogFragment>(chat, "PluginsBottomSheet"), "Lark Docs")

        // The connector is not authorized yet: its sign-in page opens and the user grants there.
        val authorizeUrl = await("authorize page") {
            // The connector's sign-in page shows as a dialog holding a WebView; the address that
            // WebView loaded last is the authorize URL.
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { find(it) { v -> v is android.webkit.WebView } }
                ?.let { shadowOf(it as android.webkit.WebView).lastLoadedUrl }
        }
        // A plain HTTP GET of the authorize URL plays the user's grant; after it the backend lists
        // the provider among connectedProviders.
        OkHttpClient().newCall(Request.Builder().url(authorizeUrl).build()).execute().close()
        await("plugin inserted") { chat.requireViewById<EditText>(R.id.et_input).text.toString().takeIf { "Lark Docs" in it } }
        assertTrue("lark" in backend.mySpace.connectedProviders)

        // both go as commands with their ids
        val query = send(chat, null).get("initial_message").asJsonObject.get("query").asString
        // The query is a JSON array of parts; only the slash_command parts are kept, in their
        // order.
        val commands = JsonParser.parseString(query).asJsonArray.map { it.asJsonObject }.filter { it.get("type").asString == "slash_command" }
            .map { it.getAsJsonObject("data") }.map { listOf("id", "command", "command_type").map(it::get).map { v -> v.asString } }
        // Each command carries the id the backend gave it, its name and its kind, skill first,
        // then plugin.
        assertEquals(listOf(listOf("skill-1", "review", "skill"), listOf("plugin-1", "lark-docs", "plugin")), commands)
    }

    /** Sends what the input holds (plus [text]) and returns the create-task request the backend got. */
    private fun send(chat: ConversationActivity, text: String?): JsonObject {
        val input = chat.requireViewById<EditText>(R.id.et_input)
        // setText would replace the inserted picker text, so with no text the word "please" is
        // appended instead.
        if (text != null) input.setText(text) else input.append("please")
        chat.requireViewById<View>(R.id.btn_send).performClick()
        // Returns as soon as any task exists, so it only waits for the first task a test creates.
        return await("task") { backend.conversation.createdTasks.lastOrNull() }
    }

    private fun newChat(): ConversationActivity {
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        // Robolectric records started activities instead of launching them, so the chat is built
        // below from the intent home started.
        home.startActivity(Intent().setClassName(home, ConversationActivity::class.java.name).putExtra("extra_enter_from", "task_list"))
        return Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : DialogFragment> sheet(chat: ConversationActivity, tag: String): T =
        await(tag) { (chat.supportFragmentManager.findFragmentByTag(tag) as? T)?.takeIf { it.isAdded && it.view != null } }

    /** Taps the row that shows [text] once the sheet shows it. */
    private fun clickText(sheet: DialogFragment, text: String) {
        (await(text) { findText(sheet.requireView(), text) }.parent as View).performClick()
    }

    /**
     * Matches only a TextView whose whole text equals text.
     */
    private fun findText(root: View, text: String): TextView? = find(root) { it is TextView && it.text.toString() == text } as TextView?

    private fun find(view: View, match: (View) -> Boolean): View? = view.takeIf(match)
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), match) } }

    private fun <T : Any> await(what: String, read: () -> T?): T = awaitOnMain(what, read)
}
