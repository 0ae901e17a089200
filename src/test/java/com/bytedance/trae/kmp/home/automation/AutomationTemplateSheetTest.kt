/*
 * Drives CmpAutomationTemplateSheet as a real dialog over AutomationActivity in list mode, and
 * reaches its Compose content through semantics trees instead of a Compose test rule. Each test
 * builds the activity and waits until the list fragment is attached. It then shows the sheet
 * through one of its factory entries, types into and clicks nodes found by test tag, and checks
 * the tasks and uploaded resources the local backend stored. Helpers collect nodes from every
 * Compose root under the dialog's window and invoke the SetText and OnClick actions directly,
 * idling the main looper after each step. The submit button is found as a View by its content
 * description, so its isEnabled shows the form's validation.
 */
package com.bytedance.trae.kmp.home.automation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.inputcontext.AddToChatBottomSheet
import com.bytedance.trae.conversation.mediachoose.model.MediaItem
import com.bytedance.trae.conversation.mediachoose.ui.MediaChooseActivity
import com.bytedance.trae.home.R
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.kmp.home.myspace.click
import com.bytedance.trae.kmp.home.myspace.idle
import com.bytedance.trae.kmp.home.myspace.startSignedInForCompose
import java.io.File
import com.bytedance.trae.kmp.home.myspace.roots
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The template sheet from its public entries, shown over the automation list (AutomationActivity in
 * list mode), against the local backend: create from a template, manually, edit, and attachments.
 */
@RunWith(RobolectricTestRunner::class)
class AutomationTemplateSheetTest {
    /**
     * One backend per test instance, shut down in tearDown.
     */
    private val backend = LocalBackend().start()
    /**
     * Set by show, or directly in the home-entry test; tearDown's runCatching covers a test that
     * never set it.
     */
    private lateinit var screen: ActivityController<AutomationActivity>
    /**
     * A getter, so it always reads the controller that screen currently holds.
     */
    private val activity get() = screen.get()

    @Before
    fun setUp() {
        startSignedInForCompose(backend)
        // The only seeded task, edited by several tests; it is also why a refused manual submit
        // leaves the count at 1.
        backend.automations.addTask("a1", "Morning digest", "Summarise my inbox", "0 9 * * *")
    }

    @After
    fun tearDown() {
        // runCatching keeps teardown going if screen is unset or destroying fails; the idle lets
        // the last frames run before the backend stops.
        runCatching { screen.pause().stop().destroy() }
        idle()
        backend.shutdown()
    }

    private fun show(sheet: CmpAutomationTemplateSheet): CmpAutomationTemplateSheet {
        // setup() takes the activity through create, start and resume; listIntent opens it in list
        // mode.
        screen = Robolectric.buildActivity(AutomationActivity::class.java, AutomationActivity.listIntent(RuntimeEnvironment.getApplication())).setup()
        // The sheet is shown only after the list fragment is attached, so it sits over the list.
        await("automation list") { activity.supportFragmentManager.fragments.filterIsInstance<CmpAutomationFragment>().firstOrNull() }
        // Shown under TAG, so later code can find it with findFragmentByTag.
        sheet.show(activity.supportFragmentManager, CmpAutomationTemplateSheet.TAG)
        return sheet
    }

    @Test
    fun aTemplatePickedInTheSheetBecomesANewAutomation() {
        backend.automations.addTemplate("tpl-1", "Weekly report", "Write the weekly report", "0 10 * * 1")
        val sheet = show(CmpAutomationTemplateSheet.newInstance())

        // Template rows are tagged with the automation_template_ prefix plus the template id.
        click(await("template") { node(sheet, "automation_template_tpl-1") })
        // Waits until the name field holds the template's name, so the submit goes to a form
        // filled from the pick.
        await("form with the template's name") { node(sheet, "automation_form_name")?.takeIf { it.editText() == "Weekly report" } }
        submit(sheet)

        // Found by name because the server picks the new task's id.
        val created = await("created task") { backend.tasks.cloudTasks.values.firstOrNull { it.get("name").asString == "Weekly report" } }
        assertEquals("0 10 * * 1", created.getAsJsonObject("trigger_config").get("cron").asString)
        await("sheet closed") { activity.supportFragmentManager.findFragmentByTag(CmpAutomationTemplateSheet.TAG).takeIf { it == null } ?: Unit }
    }

    @Test
    fun theHomesAutomationsEntryOpensTheListWhoseCreateMenuMakesOneFromATemplate() {
        backend.automations.addTemplate("tpl-1", "Weekly report", "Write the weekly report", "0 10 * * 1")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup()
        try {
            // The entry's click only records an intent; the automation screen is then built from
            // that recorded intent, since Robolectric starts no activity itself.
            home.get().requireViewById<View>(R.id.layout_task_automation_entry).performClick()
            screen = Robolectric.buildActivity(AutomationActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup()
        } finally {
            // The home is destroyed even if the entry fails, and the automation screen goes on
            // without it.
            home.pause().stop().destroy()
        }
        await("automation list") { activity.supportFragmentManager.fragments.filterIsInstance<CmpAutomationFragment>().firstOrNull() }
        activity.requireViewById<View>(R.id.automation_create_action).performClick()
        idle()
        // The create action's menu is a popup window; its item is clicked by text through the
        // package's shared click helper.
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "Create from template")
        val sheet = await("template sheet") { activity.supportFragmentManager.findFragmentByTag(CmpAutomationTemplateSheet.TAG) as? CmpAutomationTemplateSheet }

        click(await("template") { node(sheet, "automation_template_tpl-1") })
        await("form with the template's name") { node(sheet, "automation_form_name")?.takeIf { it.editText() == "Weekly report" } }
        submit(sheet)

        await("created task") { backend.tasks.cloudTasks.values.firstOrNull { it.get("name").asString == "Weekly report" } }
    }

    @Test
    fun aManualAutomationIsRefusedWithoutANameAndCreatedWithOne() {
        val sheet = show(CmpAutomationTemplateSheet.newManualFormInstance())
        type(sheet, "automation_form_prompt", "Check the build")
        // With a prompt but no name the button is disabled; the click is still made, to show that
        // no task is created and only the seeded one remains.
        assertFalse(submitButton(sheet).isEnabled)
        submit(sheet)
        assertEquals(1, backend.tasks.cloudTasks.size)

        type(sheet, "automation_form_name", "Build check")
        // Enabling follows the form state after typing, so it is awaited, not asserted at once.
        await("submit enabled") { submitButton(sheet).takeIf { it.isEnabled } }
        submit(sheet)

        val created = await("created task") { backend.tasks.cloudTasks.values.firstOrNull { it.get("name").asString == "Build check" } }
        assertTrue("Check the build" in created.get("prompt_template").asString)
    }

    @Test
    fun anEditRenamesTheAutomationAndAnEmptyNameOrPromptIsRefused() {
        val sheet = show(CmpAutomationTemplateSheet.newEditFormInstance("a1"))
        // The edit form loads a1's fields from the backend, so typing waits until its name shows.
        await("the task's name") { node(sheet, "automation_form_name")?.takeIf { it.editText() == "Morning digest" } }

        // Each empty field alone disables submit: the prompt is put back before the name is
        // cleared, so the second wait checks only the name rule.
        type(sheet, "automation_form_prompt", "")
        await("refused without a prompt") { submitButton(sheet).takeIf { !it.isEnabled } }
        type(sheet, "automation_form_prompt", "Summarise my inbox")
        type(sheet, "automation_form_name", "")
        await("refused without a name") { submitButton(sheet).takeIf { !it.isEnabled } }
        // A click on the disabled button leaves the stored name as it was.
        submit(sheet)
        assertEquals("Morning digest", backend.tasks.cloudTasks.getValue("a1").get("name").asString)

        type(sheet, "automation_form_name", "Morning summary")
        await("submit enabled") { submitButton(sheet).takeIf { it.isEnabled } }
        submit(sheet)

        await("renamed") { backend.tasks.cloudTasks.getValue("a1").get("name").asString.takeIf { it == "Morning summary" } }
    }

    @Test
    fun aPhotoAttachedInTheFormUploadsShowsAsAChipIsRemovedAndAFailedUploadShowsItsError() {
        // Attachments are tried on the edit form of the seeded task.
        val sheet = show(CmpAutomationTemplateSheet.newEditFormInstance("a1"))
        await("the task's name") { node(sheet, "automation_form_name")?.takeIf { it.editText() == "Morning digest" } }

        attachPhoto(sheet, "photo.png", byteArrayOf(1, 2, 3))
        // A chip counts only once the upload stored a resource and no "Upload failed" text shows;
        // singleOrNull gives null for zero or several chips.
        val chip = await("uploaded chip") { attachmentChips(sheet).singleOrNull()?.takeIf { backend.inputContext.resources.isNotEmpty() && "Upload failed" !in texts(sheet) } }
        assertArrayEquals(byteArrayOf(1, 2, 3), backend.inputContext.resources.values.single().bytes)
        // The chip's tag ends in the part id, which the card and its remove button also use in
        // their tags.
        val id = chip.tag().removePrefix("automation_form_part_")
        // the uploaded photo's card opens it full screen
        val preview = await("preview") {
            click(node(sheet, "automation_form_part_$id")!!)
            shadowOf(activity).nextStartedActivity
        }
        // Fully qualified to name the conversation module's image preview.
        assertEquals(com.bytedance.trae.conversation.chat.ImagePreviewActivity::class.java.name, preview.component?.className)
        click(await("remove") { node(sheet, "automation_form_part_remove_$id") })
        await("chip removed") { attachmentChips(sheet).takeIf { it.isEmpty() } }

        // The next upload fails: its chip stays with the error text.
        backend.inputContext.uploadFailure = "storage unavailable"
        attachPhoto(sheet, "photo2.png", byteArrayOf(4, 5))
        await("failed chip") { attachmentChips(sheet).singleOrNull()?.takeIf { "Upload failed" in texts(sheet) } }
        // Still the first upload's resource: removing a chip does not delete it, and the failed
        // upload adds none.
        assertEquals(1, backend.inputContext.resources.size)
    }

    /** The prompt's "+" opens the add-to-chat sheet; Photos opens the media chooser, which hands back [name]. */
    private fun attachPhoto(sheet: CmpAutomationTemplateSheet, name: String, bytes: ByteArray) {
        click(await("add to chat") { nodes(sheet).firstOrNull { it.text() == "+" } })
        // The add-to-chat sheet is a child fragment of the template sheet; its dialog window holds
        // plain TextViews, which textViews walks.
        val addToChat = await("add-to-chat sheet") { sheet.childFragmentManager.fragments.filterIsInstance<AddToChatBottomSheet>().firstOrNull()?.dialog?.window?.decorView }
        val photos = await("photos") { textViews(addToChat).firstOrNull { it.text.toString() == "Photos" } }
        (photos.parent as View).performClick()
        // The recorded intent is kept so the result below can be delivered to the request that
        // matches it.
        val started = await("media chooser") { shadowOf(activity).nextStartedActivityForResult?.intent }
        assertEquals(MediaChooseActivity::class.java.name, started.component?.className)
        // A real file in the cache directory, so Uri.fromFile points at bytes the upload can read.
        val file = File(activity.cacheDir, name).apply { writeBytes(bytes) }
        val item = MediaItem(Uri.fromFile(file), name, "image/png", bytes.size.toLong())
        // Hands back one chosen item in the extra the form reads, as if the chooser had returned.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("trae_media_choose_result_selected", arrayListOf(item)))
        idle()
    }

    /**
     * Remove buttons share the part prefix, so they are left out and only the chips are counted.
     */
    private fun attachmentChips(sheet: Fragment): List<SemanticsNode> =
        nodes(sheet).filter { it.tag().startsWith("automation_form_part_") && !it.tag().startsWith("automation_form_part_remove_") }

    private fun submitButton(sheet: Fragment): View {
        val found = ArrayList<View>()
        // Matched by content description; single() throws unless exactly one view matches.
        sheet.requireView().findViewsWithText(found, "cmp_automation_form_submit", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        return found.single()
    }

    private fun submit(sheet: Fragment) {
        submitButton(sheet).performClick()
        idle()
    }

    private fun type(sheet: Fragment, tag: String, text: String) {
        val field = await(tag) { node(sheet, tag) }
        // Sets the text through the field's semantics action, then waits until its EditableText
        // shows the new value.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        await("$tag = '$text'") { node(sheet, tag)?.takeIf { it.editText() == text } }
    }

    private fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        // The tagged node may carry no click action itself, so the walk climbs to the nearest
        // ancestor that does.
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        checkNotNull(target) { "not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun node(sheet: Fragment, tag: String): SemanticsNode? = nodes(sheet).firstOrNull { it.tag() == tag }

    private fun SemanticsNode.tag(): String = config.getOrNull(SemanticsProperties.TestTag).orEmpty()

    private fun SemanticsNode.editText(): String? = config.getOrNull(SemanticsProperties.EditableText)?.text

    private fun SemanticsNode.text(): String? = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    private fun texts(sheet: Fragment): List<String> = nodes(sheet).mapNotNull { it.text() }

    private fun nodes(sheet: Fragment): List<SemanticsNode> =
        ((sheet as? DialogFragment)?.dialog?.window?.decorView ?: sheet.view)?.let(::roots).orEmpty()
            .flatMap { tree(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * Depth-first over the unmerged tree, the root included.
     */
    private fun tree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::tree)

    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Polls on the main thread through awaitOnMain; [what] names the wait in the failure.
     */
    private fun <T : Any> await(what: String, read: () -> T?): T = com.bytedance.trae.awaitOnMain(what, read)
}
