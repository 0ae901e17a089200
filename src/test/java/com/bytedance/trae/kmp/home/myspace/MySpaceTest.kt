/*
 * Runs My Space inside the home TaskActivity against the local backend, and holds the helpers
 * other tests in the package share: startSignedInForCompose, idle, click and roots. Each test
 * seeds artifacts or documents, opens the page through the home's entry, and polls the fragment's
 * Compose test tags. Between checks it sleeps real time, idles the main looper and forces a draw.
 * Clicks go through the OnClick action of the node that matches a text or tag. Results are read
 * from Robolectric shadows: started intents, popup windows, dialogs, toasts, clipboard and content
 * resolver. Every home opened is kept in a file-level list and destroyed after the test, so
 * Compose's shared main dispatcher has no frame pending.
 */
package com.bytedance.trae.kmp.home.myspace

import android.content.ClipboardManager
import android.content.ContentUris
import android.graphics.Color
import android.provider.MediaStore
import android.widget.ImageView
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R as ArtifactsR
import com.bytedance.trae.kmp.artifacts.html.frameComposeOnThisTestsChoreographer
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.MySpaceRoutes.Artifact
import com.bytedance.trae.backend.MySpaceRoutes.LarkDoc
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.ConversationInitialDocument
import com.bytedance.trae.home.R
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactPreviewActivity
import com.bytedance.trae.kmp.artifacts.image.ImagePreviewActivity
import com.bytedance.trae.kmp.artifacts.video.VideoArtifactPreviewActivity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * My Space as the home screen opens it (the "mine" entry beside the task list) on the local backend:
 * browsing, search, Lark documents, previews, pins and links, tasks and new chats.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MySpaceTest {
    /**
     * Per test instance, shut down in tearDown.
     */
    private val backend = LocalBackend().start()

    @Before
    fun setUp() = startSignedInForCompose(backend)

    @After
    fun tearDown() {
        // The screens are closed before the backend stops, so no pending request or frame runs
        // against a stopped backend.
        closeHomes()
        backend.shutdown()
    }

    @Test
    fun browsesTheLibraryAsAGridAndAsAList() {
        backend.mySpace.add(Artifact("a1", "report.html", "html", mtime = 3_000, sessionId = "s1"))
        // Only a2 has pinnedAt set, which makes the pinned section appear in the grid.
        backend.mySpace.add(Artifact("a2", "chart.png", "image", mtime = 2_000, sessionId = "s1", pinnedAt = 1L))
        val page = openMySpace()
        // waitFor returns the tags it saw when the condition held, kept here for the further
        // checks.
        val grid = waitFor(page) { "cmp_my_space_grid" in tags(page) && "cmp_my_space_artifact_report.html" in tags(page) }
        assertTrue(grid.containsAll(listOf("cmp_my_space_section_pinned", "cmp_my_space_artifact_chart.png")))

        // The view-mode action opens a popup window whose "List view" item is clicked by text.
        page.requireView().findViewById<View>(R.id.my_space_view_mode_action)!!.performClick()
        idle()
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "List view")
        val list = waitFor(page) { "cmp_my_space_list" in tags(page) && "cmp_my_space_artifact_report.html" in tags(page) }
        assertTrue("cmp_my_space_artifact_chart.png" in list)
    }

    @Test
    fun searchShowsTheMatchesAndAnEmptyQueryShowsTheWholeList() {
        backend.mySpace.add(Artifact("a1", "report.html", "html", mtime = 3_000, sessionId = "s1"))
        backend.mySpace.add(Artifact("a2", "chart.png", "image", mtime = 2_000, sessionId = "s1"))
        val page = openMySpace()
        waitFor(page) { "cmp_my_space_artifact_chart.png" in tags(page) }

        // The search action reveals the input, which is hidden until then.
        page.requireView().findViewById<View>(R.id.my_space_search_action)!!.performClick()
        idle()
        val input = page.requireView().findViewById<EditText>(R.id.my_space_search_input)!!
        assertTrue(input.isShown)
        // "REP" in capitals still matches report.html and drops chart.png.
        input.setText("REP")
        waitFor(page) { "cmp_my_space_artifact_chart.png" !in tags(page) && "cmp_my_space_artifact_report.html" in tags(page) }

        // An empty query brings back every artifact.
        input.setText("")
        val all = waitFor(page) { "cmp_my_space_artifact_chart.png" in tags(page) }
        assertTrue("cmp_my_space_artifact_report.html" in all)
    }

    @Test
    fun connectsFeishuInItsSignInPageAndListsItsDocuments() {
        backend.mySpace.larkDocs += LarkDoc("l1", "Roadmap", "https://example.feishu.cn/docx/l1", "docx", 1_000)
        val page = openMySpace()
        waitFor(page) { "cmp_my_space_tab_lark" in tags(page) }

        click(page.requireView(), "cmp_my_space_tab_lark")
        waitFor(page) { "cmp_my_space_lark_auth_prompt" in tags(page) }
        // Connect opens a dialog with a WebView; the poll reads the URL its shadow last recorded
        // as loaded.
        click(page.requireView(), "cmp_my_space_lark_auth_connect")
        var authorizeUrl: String? = null
        waitFor(page) {
            authorizeUrl = ShadowDialog.getLatestDialog()?.window?.decorView?.let(::webViewIn)?.let { shadowOf(it).lastLoadedUrl }
            authorizeUrl != null
        }
        // The user grants the connector on the provider's page the web view shows.
        OkHttpClient().newCall(Request.Builder().url(authorizeUrl!!).build()).execute().close()
        waitFor(page) { "cmp_my_space_artifact_Roadmap" in tags(page) }
        assertTrue(backend.mySpace.connectedProviders.isNotEmpty())
        // The granted flow closes its sign-in page.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun opensHtmlImageVideoAndLinkArtifactsInTheirPreviews() {
        backend.mySpace.add(Artifact("a1", "report.html", "html", mtime = 4_000, sessionId = "s1"))
        backend.mySpace.add(Artifact("a2", "chart.png", "image", mtime = 3_000, sessionId = "s1"))
        backend.mySpace.add(Artifact("a3", "demo.mp4", "video", mtime = 2_000, sessionId = "s1"))
        // A document link: no type or session, its path is a URL, and medium type feishu_doc.
        backend.mySpace.add(Artifact("d1", "Plan", "", mtime = 1_000, sessionId = "", path = "https://example.com/docx/d1", mediumType = "feishu_doc"))
        val page = openMySpace()
        waitFor(page) { "cmp_my_space_artifact_Plan" in tags(page) }
        // Each click records one started activity, and nextStartedActivity takes it, so each round
        // reads its own preview.
        val opened = listOf("report.html", "chart.png", "demo.mp4", "Plan").map { name ->
            click(page.requireView(), "cmp_my_space_artifact_$name")
            shadowOf(page.requireActivity()).nextStartedActivity.component!!.className
        }
        val html = HtmlArtifactPreviewActivity::class.java.name
        // The link document opens in the HTML preview as well.
        assertEquals(listOf(html, ImagePreviewActivity::class.java.name, VideoArtifactPreviewActivity::class.java.name, html), opened)
    }

    @Test
    fun anImageSavedFromItsPreviewLandsInTheGalleryWithItsBytes() {
        val png = ByteArrayOutputStream().also {
            // A 4 by 3 red PNG, served below as the remote file at the artifact's path.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val chart = Artifact("a1", "chart.png", "image", mtime = 1_000, sessionId = "s1")
        backend.mySpace.add(chart)
        backend.artifacts.addRemoteFile("s1", chart.path, png)
        val page = openMySpace()
        waitFor(page) { "cmp_my_space_artifact_chart.png" in tags(page) }
        click(page.requireView(), "cmp_my_space_artifact_chart.png")
        // The preview is built from the recorded intent, because Robolectric does not start it.
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(page.requireActivity()).nextStartedActivity).setup()
        try {
            val image = preview.get()
            awaitShown(image) { "cmp_image_preview_image" in it }
            val app = RuntimeEnvironment.getApplication()
            val saved = ByteArrayOutputStream()
            // The save is expected to insert its first image row as id 1 and write to that URI;
            // the stream registered for it catches the bytes.
            shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)

            // the title bar's save action (its last button)
            image.findViewById<TraeTitleBar>(ArtifactsR.id.image_preview_title_bar)!!.touchables.filterIsInstance<ImageView>().last().performClick()

            // Saving runs off the main thread, so this draws and polls until the stream holds at
            // least the whole PNG.
            awaitShown(image) { saved.size() >= png.size }
            assertArrayEquals(png, saved.toByteArray())
            // Exactly one insert, with the PNG MIME type.
            assertEquals("image/png", shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        } finally {
            preview.pause().stop().destroy()
        }
    }

    @Test
    fun pinsAndUnpinsAnArtifactAndCopiesADocumentLink() {
        // Kept as a variable so the pinnedAt that the backend sets on it can be read back.
        val report = Artifact("a1", "report.html", "html", mtime = 3_000, sessionId = "s1")
        backend.mySpace.add(report)
        backend.mySpace.add(Artifact("d1", "Plan", "", mtime = 1_000, sessionId = "", path = "https://example.com/docx/d1", mediumType = "feishu_doc"))
        val page = openMySpace()
        waitFor(page) { "cmp_my_space_more_report.html" in tags(page) }

        click(page.requireView(), "cmp_my_space_more_report.html")
        // The more button opens a menu whose items are clicked by their text.
        click(page.requireView(), "Pin")
        waitFor(page) { "cmp_my_space_pinned_report.html" in tags(page) }
        assertNotNull(report.pinnedAt)
        assertEquals("Toast pin success", ShadowToast.getTextOfLatestToast())

        click(page.requireView(), "cmp_my_space_more_report.html")
        click(page.requireView(), "Unpin")
        waitFor(page) { "cmp_my_space_pinned_report.html" !in tags(page) }
        assertNull(report.pinnedAt)

        click(page.requireView(), "cmp_my_space_more_Plan")
        click(page.requireView(), "Copy link")
        val clipboard = page.requireContext().getSystemService(ClipboardManager::class.java)!!
        // Copying a document's link puts its path on the clipboard.
        assertEquals("https://example.com/docx/d1", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun opensTheTaskOfAnArtifactAndStartsANewChatWithADocument() {
        backend.tasks.addConversation("c1", "Build the report")
        // The artifact's session id differs from the conversation id; the check below shows that
        // its task opens conversation c1.
        backend.mySpace.add(Artifact("a1", "report.html", "html", mtime = 3_000, sessionId = "session-c1"))
        backend.mySpace.add(Artifact("d1", "Plan", "", mtime = 1_000, sessionId = "", path = "https://example.feishu.cn/docx/d1", mediumType = "feishu_doc"))
        val page = openMySpace()
        waitFor(page) { "cmp_my_space_more_Plan" in tags(page) && "cmp_my_space_more_report.html" in tags(page) }

        click(page.requireView(), "cmp_my_space_more_report.html")
        click(page.requireView(), "Open in task")
        var task: android.content.Intent? = null
        // Finding the task is asynchronous, so the intent is polled for and kept, since
        // nextStartedActivity hands it over only once.
        waitFor(page) { shadowOf(page.requireActivity()).nextStartedActivity?.also { task = it } != null }
        assertEquals(ConversationActivity::class.java.name, task!!.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("c1", (task!!.getSerializableExtra("extra_conversation") as Conversation).id)

        click(page.requireView(), "cmp_my_space_more_Plan")
        click(page.requireView(), "Start new chat")
        // A new chat starts without a wait, so its intent is read at once.
        val chat = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, chat.component!!.className)
        @Suppress("DEPRECATION")
        val document = chat.getParcelableExtra<ConversationInitialDocument>("extra_initial_input_document")!!
        // URL and type are compared as one pair, so a failure shows both.
        assertEquals("https://example.feishu.cn/docx/d1" to "docx", document.url to document.documentType)
    }
}

/** A consented start signed in on [backend], for Compose screens (their resources, frames as the clock moves). */
internal fun startSignedInForCompose(backend: LocalBackend) {
    // Frames come only as the clock moves: the loading indicators spin without end.
    ShadowChoreographer.setPaused(true)
    // Each frame needs 16 ms of looper time, so one idle of 50 ms runs about three.
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    // Compose's shared main dispatcher as a new process has it, whatever an earlier class left in it.
    frameComposeOnThisTestsChoreographer()
    startConsented()
    // Compose resources read the app context through this provider.
    Robolectric.setupContentProvider(AndroidContextProvider::class.java)
    // Signed in: the login module's stored session and user.
    TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
    TraeAuthStorage.saveUserInfo(UserInfo("u1", "Tester", "", "u1@example.com", "", ""))
}

/**
 * Every home that openMySpace builds, so closeHomes can destroy them all.
 */
private val homes = mutableListOf<ActivityController<TaskActivity>>()

/** The home screen, then its "mine" entry: My Space in the home's fragment container. */
internal fun openMySpace(): CmpMySpaceFragment {
    // Recorded before anything else, so closeHomes destroys the home even if a later step fails.
    val home = Robolectric.buildActivity(TaskActivity::class.java).setup().also(homes::add).get()
    idle()
    home.requireViewById<View>(R.id.btn_task_my_space_entry).performClick()
    idle()
    // The cast throws if the entry put any other fragment in the container.
    return home.supportFragmentManager.findFragmentById(R.id.fragment_container) as CmpMySpaceFragment
}

/**
 * The screens close and their last frames run: Compose's shared main dispatcher is left with no
 * frame pending for the next screen of the process.
 */
internal fun closeHomes() {
    homes.forEach { it.pause().stop().destroy() }
    homes.clear()
    idle()
}

/**
 * Runs 50 ms of main-looper time: posted tasks and the frames that fall due in it.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Idles the main looper and draws [activity] until [done] holds for the test tags it shows. */
private fun awaitShown(activity: android.app.Activity, done: (List<String>) -> Boolean) {
    // 30 seconds of wall clock, not looper time.
    val until = System.currentTimeMillis() + 30_000
    // Reads the test tags of every Compose root in the activity's window.
    while (!done(semantics(activity.window.decorView).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) })) {
        check(System.currentTimeMillis() < until) { "timed out" }
        Thread.sleep(20)
        // draw also idles, so each round both lays out and runs pending work.
        draw(activity.window.decorView)
    }
}

/** Idles the main looper until [done] holds (the repository answers on its own threads). */
internal fun waitFor(page: CmpMySpaceFragment, done: () -> Boolean): List<String> {
    val until = System.currentTimeMillis() + 30_000
    while (!done()) {
        // On timeout the message shows the tags the page had.
        check(System.currentTimeMillis() < until) { "timed out; tags=${tags(page)}" }
        Thread.sleep(20)
        idle()
        // Draws after idling, so size-keeping changes reach the semantics tree before the next
        // check.
        draw(page.requireView())
    }
    // The tags seen when the condition held, for the caller to check further.
    return tags(page)
}

/** Under this host no frame is drawn: a change that keeps the view's size waits for a draw, done here. */
internal fun draw(view: View) {
    val root = view.rootView
    // Before layout the root may be 0 by 0; each side is raised to at least 1 because createBitmap
    // refuses a zero size.
    root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
    idle()
}

/**
 * Depth-first, so it finds every Compose root, including ones nested in views.
 */
internal fun roots(view: View): List<RootForTest> = when (view) {
    is RootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The first WebView found depth-first, or null.
 */
private fun webViewIn(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
    else -> null
}

internal fun semantics(view: View): List<SemanticsNode> =
    roots(view).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

internal fun tags(page: CmpMySpaceFragment): List<String> =
    semantics(page.requireView()).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

/** Clicks the laid-out node that shows [text] (or carries it as its test tag), as a tap would. */
internal fun click(root: View, text: String) {
    // The app's click handlers drop a second tap within 500 ms.
    Thread.sleep(600)
    // An item scrolled out of the list keeps its node, but only one on screen takes a tap.
    val node = semantics(root).filter { node ->
        node.config.getOrNull(SemanticsProperties.TestTag) == text ||
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
    }.sortedBy { it.boundsInRoot.isEmpty }.first()
    var target: SemanticsNode? = node
    // The match may be a text node without a click action, so the walk climbs to the first
    // ancestor that has one.
    while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
    target!!.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
    // Draws after the idle, so the screen's response shows in the semantics tree the next check
    // reads.
    draw(root)
}
