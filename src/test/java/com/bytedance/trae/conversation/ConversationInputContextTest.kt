/*
 * Drives a chat screen's "+" menu against a local backend. Library, document and project-file
 * entries are picked through the picker sheet; photos and the camera go through activity results
 * whose intents the Robolectric shadow records. Each test reads what the send carried from the
 * backend's recorded create-task requests, whose initial message holds a JSON query array of typed
 * items. It then checks what the sent message shows in the list. Every opened chat is destroyed in
 * the teardown before the backend stops.
 */
package com.bytedance.trae.conversation

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.chat.ChatMessageAdapter
import com.bytedance.trae.conversation.chat.ImagePreviewActivity
import com.bytedance.trae.conversation.inputcontext.AddToChatBottomSheet
import com.bytedance.trae.conversation.inputcontext.InputContextPickerBottomSheet
import com.bytedance.trae.conversation.inputcontext.awaitRows
import com.bytedance.trae.conversation.inputcontext.row
import com.bytedance.trae.conversation.mediachoose.model.MediaItem
import com.bytedance.trae.conversation.widget.InputContextTagSpan
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactReference
import com.bytedance.trae.kmp.artifacts.image.ImagePreviewOpenRequest
import com.bytedance.trae.signInStored
import com.bytedance.trae.startConsented
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConversationInputContextTest {
    private val backend = LocalBackend().start()
    private val chats = mutableListOf<ActivityController<ConversationActivity>>()

    @Before
    fun setUp() {
        startConsented()
        // The nanoTime suffix gives every test its own user id, so the backend's per-user data
        // doesn't carry over.
        signInStored(backend, "u-${System.nanoTime()}")
    }

    @After
    fun tearDown() {
        // A chat left open would keep its view model listening to the next test's stream.
        chats.forEach { it.pause().stop().destroy() }
        backend.shutdown()
    }

    @Test
    fun aLarkDocALibraryArtifactAndAPhotoAddedThroughPlusGoWithTheMessageAndShowInIt() {
        // a session of its own: the input-context data keeps each session's library for the process
        backend.tasks.addConversation("c-library", "Fix the login bug")
        // The artifact is registered under "session-" plus the conversation id, which is the
        // session whose library the chat lists.
        backend.inputContext.addArtifact("session-c-library", "a1", "report.md", "docs/report.md")
        backend.inputContext.addLarkDocument("d1", "Release plan")
        val chat = openChatFromTaskList("Fix the login bug").also(chats::add).get()
        // a history that lands after the send puts its own copy (no chips) in place of the sent message: send once it stands, as after its spinner
        awaitOnMain("history") { chat.viewModel.conversationId.value?.takeUnless { chat.viewModel.isAnchorLoading.value } }

        pick(chat, "Library", "report.md")
        pick(chat, "Lark docs", "Release plan")
        // Three bytes are enough here: the file only has to upload, not decode.
        val photo = File(chat.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        directAction(plus(chat), chat.getString(com.bytedance.trae.multilanguage.R.string.trae_attachment_photo)).performClick()
        val mediaPicker = awaitOnMain("media picker") { shadowOf(chat).nextStartedActivityForResult }
        // The media picker's answer comes back as a list of picked items under the extra name the
        // chat reads.
        shadowOf(chat).receiveResult(
            mediaPicker.intent,
            Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("trae_media_choose_result_selected", arrayListOf(MediaItem(Uri.fromFile(photo), "photo.png", "image/png", 3))),
        )
        val row = chat.requireViewById<ViewGroup>(R.id.ll_input_attachments)
        // A chip counts as uploaded once its alpha reaches 1; single() then asserts that exactly
        // one resource reached the backend.
        val chip = awaitOnMain("uploaded photo") { row.getChildAt(0)?.takeIf { it.alpha == 1f } }
        val imageId = backend.inputContext.resources.keys.single()

        // the photo's chip opens its preview
        chip.performClick()
        val preview = shadowOf(chat).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component?.className)
        // The preview is matched by any string extra equal to the uploaded id, not by a fixed key.
        assertEquals(true, preview.extras!!.keySet().any { preview.extras!!.getString(it) == imageId })

        val message = send(chat).getAsJsonObject("initial_message")
        val items = JsonParser.parseString(message.get("query").asString).asJsonArray.map { it.asJsonObject }
        // The query lists the picked context in picking order, then the typed text, then the
        // image.
        assertEquals(listOf("mention_artifact", "feishu_doc", "text", "image"), items.map { it.get("type").asString })
        assertEquals("docs/report.md", items[0].getAsJsonObject("data").get("path").asString)
        // The document item carries the URL the backend gives document d1.
        assertEquals("https://docs.example.com/docx/d1", items[1].getAsJsonObject("data").get("url").asString)
        // Images are referenced by the remote-resource scheme plus the uploaded id, both in the
        // query and in the attachments list.
        assertEquals("trae-res://remote_resource/$imageId", items[3].getAsJsonObject("data").get("image_id").asString)
        assertEquals(listOf("trae-res://remote_resource/$imageId"), message.getAsJsonArray("attachments").map { it.asString })
        // Sending empties the attachment row, which is then hidden.
        assertEquals(View.GONE, row.visibility)

        // the sent message shows the document as its chip
        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        awaitOnMain("sent message with its context") {
            // Scrolls to the first user message so its row is bound before its text is read. The
            // wait ends when some message text holds a tag span titled with the document's name.
            list.scrollToPosition((list.adapter as ChatMessageAdapter).messages.indexOfFirst { it.isUserMessage })
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tv_message_content)?.text }
                .filterIsInstance<Spanned>().firstOrNull { text -> text.getSpans(0, text.length, InputContextTagSpan::class.java).any { it.selection.title == "Release plan" } }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the thumbnails into reused bitmaps
    fun aMessageSentWithTwoPhotosShowsBothAndATapOnTheSecondOpensThePreviewOnIt() {
        backend.tasks.addConversation("c-photos", "Label the photos")
        val chat = openChatFromTaskList("Label the photos").also(chats::add).get()
        awaitOnMain("history") { chat.viewModel.conversationId.value?.takeUnless { chat.viewModel.isAnchorLoading.value } }
        // A real image this time, unlike the three bytes in the first test, because the thumbnails
        // must decode into bitmaps.
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGP4z8DwH4QZYAwAR8oH+WdZbrcAAAAASUVORK5CYII=", Base64.DEFAULT)
        val photos = listOf("one.png", "two.png").map { MediaItem(Uri.fromFile(File(chat.cacheDir, it).apply { writeBytes(png) }), it, "image/png", png.size.toLong()) }
        directAction(plus(chat), chat.getString(com.bytedance.trae.multilanguage.R.string.trae_attachment_photo)).performClick()
        val mediaPicker = awaitOnMain("media picker") { shadowOf(chat).nextStartedActivityForResult }
        shadowOf(chat).receiveResult(mediaPicker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("trae_media_choose_result_selected", ArrayList(photos)))
        val row = chat.requireViewById<ViewGroup>(R.id.ll_input_attachments)
        // Both chips must be present and fully opaque before sending.
        awaitOnMain("uploaded photos") { (0 until row.childCount).map(row::getChildAt).takeIf { it.size == 2 && it.all { chip -> chip.alpha == 1f } } }
        val images = JsonParser.parseString(send(chat).getAsJsonObject("initial_message").get("query").asString).asJsonArray
            .map { it.asJsonObject }.filter { it.get("type").asString == "image" }.map { it.getAsJsonObject("data").get("image_id").asString }

        // the sent message shows both photos, loaded from their stored resources
        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        // Polls until a user message's image row has two ImageViews that both hold a bitmap.
        val thumbnails = awaitOnMain("both thumbnails") {
            list.scrollToPosition((list.adapter as ChatMessageAdapter).messages.indexOfFirst { it.isUserMessage })
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<ViewGroup?>(R.id.ll_user_images) }.firstOrNull { it.childCount == 2 }
                ?.let { shown -> List(2) { shown.getChildAt(it) as ImageView } }?.takeIf { shown -> shown.all { (it.drawable as? BitmapDrawable)?.bitmap != null } }
        }
        // Tapping the second thumbnail must open the preview with both images in send order,
        // starting at index 1.
        thumbnails[1].performClick()
        val preview = shadowOf(chat).nextStartedActivity
        assertEquals(com.bytedance.trae.kmp.artifacts.image.ImagePreviewActivity::class.java.name, preview.component?.className)
        // ignoreUnknownKeys lets the request decode even if it carries fields this test doesn't
        // name.
        val request = Json { ignoreUnknownKeys = true }.decodeFromString(ImagePreviewOpenRequest.serializer(), preview.getStringExtra("image_preview_open_request")!!)
        // The uploaded ids are compared without their scheme prefix, as RemoteResource references.
        assertEquals(images.map { ArtifactReference.RemoteResource(it.removePrefix("trae-res://remote_resource/")) }, request.items.map { it.reference })
        assertEquals(1, request.initialIndex)
    }

    @Test
    fun aProjectFileOfTheConversationsComputerGoesWithTheMessage() {
        backend.tasks.addCli("cli-1", "My Mac")
        // Local CLI type, cli_id and workspace tie the conversation to that computer's repo, which
        // the picker's "Files in repo" row browses.
        backend.tasks.addConversation("c2", "Tidy the readme", cliType = "local").apply {
            addProperty("cli_id", "cli-1")
            addProperty("workspace", "/home/me/repo")
        }
        backend.inputContext.addWorkspaceFiles("cli-1", "/home/me/repo", "README.md")
        val chat = openChatFromTaskList("Tidy the readme").also(chats::add).get()

        pick(chat, "Files in repo", "README.md")

        val items = JsonParser.parseString(send(chat).getAsJsonObject("initial_message").get("query").asString).asJsonArray
        val file = items.first().asJsonObject
        assertEquals("file", file.get("type").asString)
        // The file item carries both the absolute path (workspace plus name) and the path relative
        // to the workspace.
        assertEquals(listOf("/home/me/repo/README.md", "README.md"), listOf("file_path", "relate_path").map { file.getAsJsonObject("data").get(it).asString })
    }

    @Test
    fun theCameraShootsIntoTheCacheThroughTheAppsFileProvider() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        val chat = openChatFromTaskList("Fix the login bug").also(chats::add).get()
        // The permission is granted up front so the camera action goes straight to the capture
        // intent.
        shadowOf(chat.application).grantPermissions(android.Manifest.permission.CAMERA)

        directAction(plus(chat), chat.getString(com.bytedance.trae.multilanguage.R.string.trae_attachment_camera)).performClick()

        val capture = awaitOnMain("camera") { shadowOf(chat).nextStartedActivityForResult }.intent
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val output = capture.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        assertEquals("${chat.packageName}.uri.key", output.authority)
        assertEquals(true, output.path!!.startsWith("/camera/"))
    }

    /** Opens "+", its [source] row, and picks [title] in the picker it opens. */
    private fun pick(chat: ConversationActivity, source: String, title: String) {
        val menu = plus(chat)
        val sources = menu.requireView().requireViewById<RecyclerView>(R.id.rv_sources)
        // Measured and laid out by hand at 1080 by 1920 so the RecyclerView creates its rows.
        // Without a layout, childCount stays 0 and no source could be found.
        sources.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        sources.layout(0, 0, 1080, 1920)
        (0 until sources.childCount).map(sources::getChildAt)
            .first { it.requireViewById<TextView>(R.id.tv_source_title).text.toString() == source }.performClick()
        val picker = awaitOnMain("picker") {
            (chat.supportFragmentManager.findFragmentByTag("InputContextPickerBottomSheet") as? InputContextPickerBottomSheet)?.takeIf { it.isAdded && it.view != null }
        }
        // Waits until the picker's rows include the title before clicking that row.
        awaitRows(picker) { title in it }
        row(picker, title).performClick()
        // Idling the main looper lets the work the pick posted finish before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun plus(chat: ConversationActivity): AddToChatBottomSheet {
        // Clicks the add-context button, then waits until the sheet is attached and has a view.
        chat.requireViewById<View>(R.id.btn_add_context).performClick()
        return awaitOnMain("add to chat") {
            (chat.supportFragmentManager.findFragmentByTag("AddToChatBottomSheet") as? AddToChatBottomSheet)?.takeIf { it.isAdded && it.view != null }
        }
    }

    private fun directAction(menu: AddToChatBottomSheet, title: String): View {
        val actions = menu.requireView().requireViewById<ViewGroup>(R.id.direct_action_container)
        // first throws if no direct action has this title.
        return (0 until actions.childCount).map(actions::getChildAt).first { it.requireViewById<TextView>(R.id.tv_direct_title).text.toString() == title }
    }

    /** Types after the chips and sends; the create-task request the backend got. */
    private fun send(chat: ConversationActivity): JsonObject {
        // append puts the text after the chips already in the input instead of replacing them.
        chat.requireViewById<EditText>(R.id.et_input).append("Summarize these")
        chat.requireViewById<View>(R.id.btn_send).performClick()
        // Returns the newest create-task request the backend recorded, so the send has reached it.
        return awaitOnMain("task") { backend.conversation.createdTasks.lastOrNull() }
    }
}
