/*
 * Drives the conversation screen's share and artifact features end to end under Robolectric,
 * against a local backend that each test seeds with conversations, turns, artifacts and files.
 * Each test opens a chat from the task list, acts on rendered message rows or toolbar buttons, and
 * waits for the UI, clipboard, started intents or backend records to reach the expected state.
 * Share tests check both the link or image the user sees and the share record the backend stored.
 * addTurn, row and await are the helpers every test goes through.
 */
package com.bytedance.trae.conversation.share

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.share.QRCodeCardDialog
import com.bytedance.trae.conversation.chat.share.ShareImagePreviewActivity
import com.bytedance.trae.conversation.products.ArtifactListActivity
import com.bytedance.trae.conversation.products.ArtifactPreviewActivity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConversationShareTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly started
     * backend, which tearDown shuts down.
     */
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        // The saved session token is one the local backend issued, so the app's requests go out as
        // a signed-in user.
        TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
        TraeAuthStorage.saveUserInfo(UserInfo("u1", "Tester", "", "u1@example.com", "", ""))
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun selectedTurnsAreSharedAsALinkThatIsCopiedAndShownAsAQrCode() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        // addTurn stores two messages per turn, so c1 holds the t1 question, the t1 answer, the t2
        // question and the t2 answer at indices 0 to 3.
        val (firstQuestion, _) = addTurn("c1", "t1", "Why does the login fail?", "The token expired.")
        addTurn("c1", "t2", "Add a retry", "Retry added.")
        val chat = openFromTaskList("Fix the login bug")

        // A long click on t2's answer enters share mode with that one turn selected.
        row(chat, "Retry added.").performLongClick()
        val count = await("share toolbar") { chat.findViewById<TextView>(R.id.tv_select_count)?.takeIf { it.isShown } }
        assertEquals("1 selected", count.text.toString())
        // A plain click in share mode adds a turn; here it is t1, through its question row.
        row(chat, "Why does the login fail?").performClick()
        await("two selected") { count.text.toString().takeIf { it == "2 selected" } }

        chat.requireViewById<View>(R.id.btn_copy_link).performClick()
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val link = await("copied link") { clipboard.primaryClip?.getItemAt(0)?.text?.toString() }
        val (shareId, shared) = backend.share.shares.entries.single()
        assertEquals("https://share.domestic.example/share/$shareId?enter_from=mobile", link)
        assertEquals("session-c1", shared.get("chat_session_id").asString)
        // Turn ids are the question message ids in conversation order: t1's question, then index 2
        // (t2's question). That order differs from the selection order, which was t2 first.
        assertEquals(listOf(firstQuestion, backend.conversation.messages["c1"]!![2].get("message_id").asString),
            shared.getAsJsonArray("turn_ids").map { it.asString })
        // Copying the link leaves share mode.
        await("share mode closed") { count.takeIf { !it.isShown } }

        // The new share mode starts from this one long-clicked turn, so the second share holds
        // only t2.
        row(chat, "Retry added.").performLongClick()
        await("share mode") { count.takeIf { it.isShown } }
        chat.requireViewById<View>(R.id.btn_qr_code).performClick()
        val qr = await("qr card") { (chat.supportFragmentManager.findFragmentByTag(QRCodeCardDialog.TAG) as? QRCodeCardDialog)?.dialog?.findViewById<ImageView>(R.id.iv_qrcode) }
        assertNotNull(qr.drawable)
        // The QR card creates a second share, looked up as share-2, listing only t2's question id.
        assertEquals(listOf(backend.conversation.messages["c1"]!![2].get("message_id").asString),
            backend.share.shares.getValue("share-2").getAsJsonArray("turn_ids").map { it.asString })
    }

    @Test
    fun shareModeRecreatedWithTheScreenStillCopiesTheLink() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        addTurn("c1", "t1", "Why does the login fail?", "The token expired.")
        val controller = com.bytedance.trae.conversation.openChatFromTaskList("Fix the login bug")
        row(controller.get(), "The token expired.").performLongClick()
        await("share mode") { controller.get().findViewById<TextView>(R.id.tv_select_count)?.takeIf { it.isShown } }

        // Recreating the activity rebuilds the screen; share mode and its selection must come back
        // for the copy to succeed.
        val chat = controller.recreate().get()
        await("share mode again") { chat.findViewById<TextView>(R.id.tv_select_count)?.takeIf { it.isShown } }
        chat.requireViewById<View>(R.id.btn_copy_link).performClick()
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val link = await("copied link") { clipboard.primaryClip?.getItemAt(0)?.text?.toString() }
        // Exactly one share exists, so the link copied after recreation belongs to the selection
        // made before it.
        assertEquals("https://share.domestic.example/share/${backend.share.shares.keys.single()}?enter_from=mobile", link)
    }

    @Test
    fun theConversationsArtifactsAreListedPreviewedAndDownloaded() {
        backend.tasks.addConversation("c1", "Write the notes")
        addTurn("c1", "t1", "Write the notes", "Notes written.")
        backend.inputContext.addArtifact("session-c1", "a1", "notes.md", "docs/notes.md")
        // The artifact's path matches the remote file's path in the same session, so the preview
        // and the download serve these bytes.
        backend.artifacts.addRemoteFile("session-c1", "docs/notes.md", "# Notes\n\nShip on Friday.".toByteArray())
        val chat = openFromTaskList("Write the notes")
        // The row is not used; the call only waits until the conversation has rendered.
        row(chat, "Notes written.")

        chat.binding.titleBar.getRightActionVisualAnchor(0)!!.performClick()
        chat.menuPopupWindow!!.contentView.requireViewById<View>(R.id.menu_artifact).performClick()
        // Robolectric does not launch started activities itself, so each screen is built from the
        // intent its caller started.
        val list = Robolectric.buildActivity(ArtifactListActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val artifacts = list.requireViewById<RecyclerView>(R.id.rv_artifacts)
        // The row is clicked only once the list shows exactly one artifact.
        await("artifact row") { artifacts.getChildAt(0)?.takeIf { artifacts.childCount == 1 } }.performClick()

        val preview = Robolectric.buildActivity(ArtifactPreviewActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        await("markdown") { preview.requireViewById<TextView>(R.id.tv_markdown).text.toString().takeIf { "Ship on Friday." in it } }
        preview.requireViewById<View>(R.id.btn_download).performClick()
        // The download is expected in the public Downloads folder, under the artifact's file name.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.md")
        assertEquals("# Notes\n\nShip on Friday.", await("downloaded file") { saved.takeIf { it.exists() }?.readText() })
    }

    @Test
    fun selectedTurnsAreSharedAsALongImageThatIsSavedToTheGallery() {
        backend.tasks.addConversation("c1", "Fix the login bug")
        addTurn("c1", "t1", "Why does the login fail?", "The token expired.")
        val chat = openFromTaskList("Fix the login bug")

        row(chat, "The token expired.").performLongClick()
        await("share mode") { chat.findViewById<TextView>(R.id.tv_select_count)?.takeIf { it.isShown } }
        chat.requireViewById<View>(R.id.btn_image).performClick()
        val intent = await("image preview") { shadowOf(chat).nextStartedActivity }
        assertEquals(ShareImagePreviewActivity::class.java.name, intent.component?.className)
        // Making the long image also creates a share, and its URL is passed to the preview as an
        // extra.
        val (shareId, shared) = backend.share.shares.entries.single()
        // Index 0 is t1's question id, the only turn selected.
        assertEquals(listOf(backend.conversation.messages["c1"]!![0].get("message_id").asString),
            shared.getAsJsonArray("turn_ids").map { it.asString })
        assertEquals("https://share.domestic.example/share/$shareId?enter_from=mobile", intent.getStringExtra("extra_share_url"))

        val preview = Robolectric.buildActivity(ShareImagePreviewActivity::class.java, intent).setup()
        val image = await("long image") { (preview.get().requireViewById<ImageView>(R.id.iv_preview).drawable as? BitmapDrawable)?.bitmap }
        // The long image is exactly as wide as the card width dimension, in pixels.
        assertEquals(chat.resources.getDimensionPixelSize(R.dimen.trae_share_long_image_card_width), image.width)
        val saved = ByteArrayOutputStream()
        // Captures the bytes written to the first image row the content resolver is expected to
        // insert, so the saved image can be decoded.
        shadowOf(chat.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        preview.get().requireViewById<View>(R.id.btn_save).performClick()
        // The preview finishes once saving is done.
        await("saved to the gallery") { preview.get().takeIf { it.isFinishing } }
        val insert = shadowOf(chat.contentResolver).insertStatements.single()
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The saved bytes must decode as an image of the same size as the preview bitmap.
        val png = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        assertEquals(image.width to image.height, png.width to png.height)
        assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).resultCode)
    }

    /** A finished turn: the question and its answer; the question's message id comes back first. */
    private fun addTurn(conversationId: String, turnId: String, question: String, answer: String): Pair<String, String> {
        // Both messages carry the turn id and completed status. Being an assistant message, the
        // answer also gets addMessage's default finish plan item.
        val asked = backend.conversation.addMessage(conversationId, "user", question).apply {
            addProperty("turn_id", turnId)
            addProperty("status", "completed")
        }
        val answered = backend.conversation.addMessage(conversationId, "assistant", answer).apply {
            addProperty("turn_id", turnId)
            addProperty("status", "completed")
            // Links the answer to its question's message id.
            addProperty("reply_to_message_id", asked.get("message_id").asString)
        }
        return asked.get("message_id").asString to answered.get("message_id").asString
    }

    /**
     * Searches only the rows the RecyclerView has laid out, so a row scrolled out of view is not
     * found. Text is trimmed before an exact comparison.
     */
    private fun row(chat: ConversationActivity, text: String): View = await("row $text") {
        val list = chat.requireViewById<RecyclerView>(R.id.rv_messages)
        (0 until list.childCount).map(list::getChildAt)
            .firstOrNull { it.findViewById<TextView>(R.id.tv_message_content)?.text?.toString()?.trim() == text }
    }

    private fun openFromTaskList(title: String): ConversationActivity = com.bytedance.trae.conversation.openChatFromTaskList(title).get()

    /**
     * Each read returns null until its condition holds; the non-null value it then gives is what
     * the caller uses. The label names the wait.
     */
    private fun <T : Any> await(what: String, read: () -> T?): T = com.bytedance.trae.awaitOnMain(what, read)
}
