/*
 * Drives the HTML preview screens against a local backend under Robolectric: remote zip bundles,
 * local files served through a custom scheme, inline generative UI, session dev-server links,
 * sharing, export and in-bundle links. Most tests build the activity from the intent that a start
 * call recorded, then poll: idle() advances the paused main looper by 20 ms, and each wait gives
 * up after 30 s. Every activity built is added to opened, so teardown can take it through pause,
 * stop and destroy before the backend shuts down. Views are found by walking the view tree, and
 * Compose content is found by walking unmerged semantics nodes, including those in the dialog
 * windows of bottom sheets. frameComposeOnThisTestsChoreographer, at the end, uses reflection to
 * retarget Compose's main dispatcher at the current test's Choreographer.
 */
package com.bytedance.trae.kmp.artifacts.html

import android.app.Activity
import android.content.ClipboardManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.openChatFromTaskList
import com.bytedance.trae.conversation.products.ArtifactListActivity
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.signInStored
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HtmlArtifactPreviewTest {
    /**
     * One backend per test instance; it is shut down last in tearDown.
     */
    private val backend = LocalBackend().start()
    /**
     * Controllers for every activity a test builds, so tearDown can close them in the order a user
     * leaving the screen would cause.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        startConsented()
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        // Frames come only as the clock moves, one each 16 ms: the loading indicator spins without end
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Must run after the Choreographer is paused and given its frame delay, so the dispatcher
        // is bound to the instance this test drives.
        frameComposeOnThisTestsChoreographer()
        // Signed in last, once the UI plumbing is ready.
        signInWith(backend)
    }

    @After
    fun tearDown() {
        // the screen goes away as when the user leaves it, so no composition outlives the test
        opened.forEach { it.pause().stop().destroy() }
        backend.shutdown()
    }

    @Test
    fun aConversationBundleOpensAtItsPageWithThePageTitle() {
        val page = "<html><head><title>Quarterly report</title></head><body>Q3</body></html>"
        // The remote file at an .html path holds a zip of the page and a stylesheet. The
        // assertions below expect the preview to unpack it and load the report.html entry from a
        // local file.
        backend.artifacts.addRemoteFile("cli-1", "site/report.html", zip("report.html" to page, "style.css" to "body{}"))
        val request = HtmlArtifactPreviewActivity.conversationArtifactRequest(
            cliType = "remote",
            filePath = "site/report.html",
            messageId = "m1",
            conversationId = "c1",
            cliConversationId = "cli-1",
            modifiedAtMillis = 1_000L,
            shareEnabled = false,
        )
        val app = RuntimeEnvironment.getApplication()
        HtmlArtifactPreviewActivity.start(app, request)
        // start() only sends an intent, and Robolectric records it instead of launching it, so the
        // activity is built from that intent here and kept in opened for teardown.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, intent).setup().also(opened::add).get()
        val titleBar = activity.findViewById<TraeTitleBar>(R.id.html_artifact_preview_title_bar)!!
        // the file name stands as the title while the artifact is prepared
        assertEquals("report.html", titleBar.getTitle().toString())

        val webView = awaitWebView(activity)
        val loaded = shadowOf(webView).lastLoadedUrl
        // The URL is the failure message, so a wrong scheme or file name shows the value that was
        // actually loaded.
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/report.html"))
        // The unpacked file has exactly the page's text, so the entry was extracted byte for byte.
        assertEquals(page, File(URI(loaded)).readText())

        // the page finishes loading and names itself
        shadowOf(webView).webViewClient.onPageStarted(webView, loaded, null)
        // The title arrives between page start and page finish, the order in which a WebView
        // reports it.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Quarterly report")
        shadowOf(webView).webViewClient.onPageFinished(webView, loaded)
        // Runs the posted UI work before the title bar is read again.
        idle()
        assertEquals("Quarterly report", titleBar.getTitle().toString())
    }

    @Test
    fun downloadExportsTheBundleZipToDownloads() {
        val bundle = zip("index.html" to "<html><body>export me</body></html>")
        backend.artifacts.addRemoteFile("cli-2", "out/site.html", bundle)
        // The modified time of 2000 ms is what the export is expected to stamp on the saved file.
        val activity = openRemoteArtifact("out/site.html", "cli-2", 2_000L, shareEnabled = false)
        awaitWebView(activity)

        // the more menu's download entry
        ViewModelProvider(activity)[HtmlArtifactPreviewViewModel::class.java].onAction(HtmlArtifactPreviewAction.Download)

        // The export keeps the artifact's folder and swaps .html for .zip, so out/site.html
        // becomes out/site.zip under Downloads.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "out/site.zip")
        val deadline = System.currentTimeMillis() + 30_000
        // the export stamps the artifact's time once the file is written
        while (saved.lastModified() != 2_000L && System.currentTimeMillis() < deadline) idle()
        assertArrayEquals(bundle, saved.readBytes())
        assertEquals(2_000L, saved.lastModified())
    }

    @Test
    fun aLocalLinkOfARemoteSessionOpensOnTheSessionPreviewWithItsToken() {
        backend.artifacts.addSessionPreview("s1", "Dev server", "https://preview.example/s1/")
        val app = RuntimeEnvironment.getApplication()
        // A localhost link with a path, a query and a fragment, tied to session s1 in a remote
        // conversation.
        val request = HtmlArtifactPreviewActivity.linkPreviewRequest("http://localhost:5173/app?tab=2#top", "s1", "remote")
        val activity = Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, HtmlArtifactPreviewActivity.createIntent(app, request))
            .setup().also(opened::add).get()

        val loaded = shadowOf(awaitWebView(activity)).lastLoadedUrl
        // Expected to keep the path, query and fragment, to move onto the session's preview
        // address, and to add the session token as the last query parameter, before the fragment.
        assertEquals("https://preview.example/s1/app?tab=2&_session_token=session-token-1#top", loaded)
        // The title is the preview's name as registered on the backend, not anything taken from
        // the URL.
        assertEquals("Dev server", activity.findViewById<TraeTitleBar>(R.id.html_artifact_preview_title_bar)!!.getTitle().toString())
    }

    @Test
    fun aGenerativeUiWidgetOpensAsInlineHtml() {
        val app = RuntimeEnvironment.getApplication()
        // The title is passed with surrounding spaces, and the assertion below expects them
        // trimmed.
        HtmlArtifactPreviewActivity.startGenerativeUi(app, "<b>42</b>", "  Answer ")
        var intent = shadowOf(app).nextStartedActivity
        val deadline = System.currentTimeMillis() + 30_000
        // The intent may not be recorded at once, so it is polled for while the main looper runs.
        while (intent == null && System.currentTimeMillis() < deadline) {
            idle()
            intent = shadowOf(app).nextStartedActivity
        }
        val activity = Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, intent).setup().also(opened::add).get()

        // Inline HTML goes through loadDataWithBaseURL instead of loadUrl, so the wait checks that
        // field rather than the default lastLoadedUrl.
        val html = shadowOf(awaitWebView(activity) { shadowOf(it).lastLoadDataWithBaseURL != null }).lastLoadDataWithBaseURL.data
        // The widget markup is expected wrapped in a root div, inside a page that declares a
        // Content-Security-Policy.
        assertTrue(html, "<div id=\"trae-widget-root\"><b>42</b></div>" in html && "Content-Security-Policy" in html)
        assertEquals("Answer", activity.findViewById<TraeTitleBar>(R.id.html_artifact_preview_title_bar)!!.getTitle().toString())
    }

    @Test
    fun aLocalHtmlFileByPathIsServedThroughTheHubToThePage() {
        val page = "<html><head><link rel=\"stylesheet\" href=\"app.css\"></head><body>local</body></html>"
        // Local files are stored raw under their path; nothing is zipped for a local conversation.
        backend.artifacts.localFiles["site/index.html"] = page.toByteArray()
        backend.artifacts.localFiles["site/app.css"] = "body{color:red}".toByteArray()
        val request = rawHtmlPathOpenRequest(
            path = "site/index.html",
            conversationId = "c1",
            cliConversationId = "cli-1",
            cliType = "local",
            messageId = "m1",
        )
        val app = RuntimeEnvironment.getApplication()
        RawHtmlPathPreviewActivity.start(app, request)
        val activity = Robolectric.buildActivity(RawHtmlPathPreviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().also(opened::add).get()
        // The file name stands as the title as soon as the screen is built, before any page loads.
        assertEquals("index.html", activity.findViewById<TraeTitleBar>(R.id.html_artifact_preview_title_bar)!!.getTitle().toString())

        val webView = awaitWebView(activity)
        // The page is loaded from the custom scheme with its relative path kept, so app.css
        // resolves within the same folder under that scheme.
        assertEquals("trae-preview://site/index.html", shadowOf(webView).lastLoadedUrl)
        // the page and what it links are asked for through the preview scheme, off the main thread as a WebView does
        val main = intercept(webView, "trae-preview://site/index.html")!!
        assertEquals("text/html", main.mimeType)
        assertEquals(page, main.data.readBytes().decodeToString())
        val style = intercept(webView, "trae-preview://site/app.css")!!
        assertEquals("text/css", style.mimeType)
        assertEquals("body{color:red}", style.data.readBytes().decodeToString())
        // Each path is fetched from the backend once, in the order asked, as a GET, with the
        // scheme dropped.
        assertEquals(listOf("site/index.html" to "GET", "site/app.css" to "GET"), backend.artifacts.previewFetches.toList())
    }

    @Test
    fun theShareSheetMakesALinkToTheArtifactAndCopiesIt() {
        backend.artifacts.addRemoteFile("cli-3", "out/page.html", zip("page.html" to "<html><body>share me</body></html>"))
        val app = RuntimeEnvironment.getApplication()
        val activity = openRemoteArtifact("out/page.html", "cli-3", 3_000L, shareEnabled = true)
        awaitWebView(activity)

        // the more menu's share entry opens the sheet, which finds the artifact not shared yet
        ViewModelProvider(activity)[HtmlArtifactPreviewViewModel::class.java].onAction(HtmlArtifactPreviewAction.Share)
        // Waits for the generate action to be enabled as well as present: Compose sets the
        // Disabled property only on disabled nodes, so a missing property means the action is
        // enabled.
        val generate = awaitNode(activity, "HtmlArtifactShareBottomSheet") {
            it.config.getOrNull(SemanticsProperties.TestTag) == "cmp_html_artifact_share_action_Generate link" &&
                it.config.getOrNull(SemanticsProperties.Disabled) == null
        }
        // Calls the node's click action through semantics instead of dispatching a touch.
        generate.config[SemanticsActions.OnClick].action!!.invoke()

        // the link is made on the backend and copied at once
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        val deadline = System.currentTimeMillis() + 30_000
        // primaryClip stays null until something is copied, so this waits for the copy or the
        // deadline.
        while (clipboard.primaryClip == null && System.currentTimeMillis() < deadline) idle()
        // The backend is expected to hold the share under id share-1, with the conversation, the
        // path and an active status.
        assertEquals(Triple("cli-3", "out/page.html", "active"), backend.artifacts.remoteShares["share-1"])
        assertEquals("https://links.domestic-host.example/artifact/share-1", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aLinkToAnotherPageOfTheBundleOpensInASheet() {
        val page = "<html><body><a href=\"detail.html\">more</a></body></html>"
        backend.artifacts.addRemoteFile("cli-4", "site/index.html", zip("index.html" to page, "detail.html" to "<html><body>detail</body></html>"))
        val activity = openRemoteArtifact("site/index.html", "cli-4", 4_000L, shareEnabled = false)
        val webView = awaitWebView(activity)
        val loaded = shadowOf(webView).lastLoadedUrl
        shadowOf(webView).webViewClient.onPageStarted(webView, loaded, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, loaded)
        idle()

        // the user taps the link: the page stays, the linked document opens in the sheet
        val detail = loaded.substringBeforeLast('/') + "/detail.html"
        // A main-frame GET made with a user gesture. Returning true tells the WebView not to
        // navigate by itself, leaving the app to handle the link.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, mainFrameGet(detail, gesture = true)))
        // Waits until the sheet's own WebView node appears before looking for its views.
        awaitNode(activity, "HtmlPreviewDocumentBottomSheet") {
            it.config.getOrNull(SemanticsProperties.TestTag) == HTML_PREVIEW_DOCUMENT_WEBVIEW_TAG
        }
        // The sheet is a dialog with its own window, so its WebView is searched for in the
        // dialog's decor view, not in the activity's.
        val sheet = activity.supportFragmentManager.findFragmentByTag("HtmlPreviewDocumentBottomSheet") as DialogFragment
        val deadline = System.currentTimeMillis() + 30_000
        var shown: String? = null
        while (shown == null && System.currentTimeMillis() < deadline) {
            idle()
            shown = find(sheet.dialog!!.window!!.decorView)?.let { shadowOf(it).lastLoadedUrl }
        }
        assertEquals(detail, shown)
        // The sheet loads the unpacked detail file, whose text matches the zip entry.
        assertEquals("<html><body>detail</body></html>", File(URI(shown!!)).readText())
        // The main page's last loaded URL is unchanged, so the tap did not navigate it.
        assertEquals(loaded, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aLinkInAReplyOpensTheSessionsDevServerPage() {
        // Session previews are registered under "session-" followed by the conversation id, here
        // matching conversation l1.
        backend.artifacts.addSessionPreview("session-l1", "Dev server", "https://preview.example/s1/")
        val chat = openChatWithReply("l1", "remote", "It runs at http://localhost:5173/app now.")

        tapLink(chat, "It runs at")
        // The chat starts the preview for a result, so the intent comes from the for-result
        // record, not from nextStartedActivity.
        val preview = Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, shadowOf(chat).nextStartedActivityForResult.intent)
            .setup().also(opened::add).get()
        // With no query on the link, the token is the only query parameter.
        assertEquals("https://preview.example/s1/app?_session_token=session-token-1", shadowOf(awaitWebView(preview)).lastLoadedUrl)
    }

    @Test
    fun aStoppedDevServerIsRestartedByAskingTheAgentInTheChat() {
        // With no preview URL for the session, the test expects a restart action to be offered
        // instead of a loaded page.
        backend.artifacts.addSessionPreview("session-l2", "Dev server", null)
        val chat = openChatWithReply("l2", "remote", "It runs at http://localhost:5173/app now.")

        tapLink(chat, "It runs at")
        val forResult = shadowOf(chat).nextStartedActivityForResult
        val preview = Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, forResult.intent).setup().also(opened::add).get()
        val restart = awaitOnMain("restart action") {
            semantics(preview.window.decorView).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == "cmp_html_artifact_restart_service" }
        }
        // Invoked through semantics; the preview is then expected to finish itself.
        restart.config[SemanticsActions.OnClick].action!!.invoke()
        // awaitOnMain keeps polling until the activity is finishing.
        awaitOnMain("preview closed") { preview.takeIf { it.isFinishing } }

        // the preview's answer comes back to the chat, which sends the request to start the service
        shadowOf(chat).receiveResult(forResult.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        // Exactly one task must be created, and singleOrNull keeps polling while there are none.
        val asked = awaitOnMain("start request") { backend.conversation.createdTasks.singleOrNull() }
        assertEquals("l2", asked.get("conversation_id").asString)
        // The user message is the localized start-server text with the tapped link filled in.
        assertEquals(
            chat.getString(com.bytedance.trae.multilanguage.R.string.trae_doc_preview_start_server_message, "http://localhost:5173/app"),
            backend.conversation.messages.getValue("l2").first { it.get("role").asString == "user" }.get("content").asString,
        )
    }

    @Test
    fun aLocalLinkOfALocalConversationIsNotPreviewed() {
        val chat = openChatWithReply("l3", "local", "It runs at http://localhost:5173/app now.")

        tapLink(chat, "It runs at")
        // For a local conversation, tapping the link opens no preview; a toast says that preview
        // is not supported.
        assertEquals(null, shadowOf(chat).nextStartedActivity)
        assertEquals(chat.getString(com.bytedance.trae.multilanguage.R.string.trae_skill_preview_unsupported), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLocalConversationsHtmlArtifactOpensInTheLocalPathPreview() {
        // A local conversation's file is served raw from the backend's local files, not from a
        // zip.
        backend.artifacts.localFiles["site/index.html"] = "<html><body>local</body></html>".toByteArray()
        val intent = openArtifactFromChat("a1", "local", "index.html", "site/index.html")

        val activity = Robolectric.buildActivity(RawHtmlPathPreviewActivity::class.java, intent).setup().also(opened::add).get()
        val webView = awaitWebView(activity)
        assertEquals("trae-preview://site/index.html", shadowOf(webView).lastLoadedUrl)
        // The page's bytes come through the scheme interception, fetched from the backend's local
        // files.
        assertEquals("<html><body>local</body></html>", intercept(webView, "trae-preview://site/index.html")!!.data.readBytes().decodeToString())
    }

    @Test
    fun aLocalConversationWhoseRecordHasNoEnvironmentOpensItsHtmlArtifactByItsPath() {
        val intent = openArtifactFromChat("a3", "local", "index.html", "site/index.html", environment = null)
        // Without an environment on the record, the CLI type alone decides the target. Only the
        // intent's target class is checked, and nothing is launched.
        assertEquals(RawHtmlPathPreviewActivity::class.java.name, intent.component?.className)
    }

    @Test
    fun aRemoteConversationsHtmlArtifactOpensAsItsBundleAndExportsTheZip() {
        val bundle = zip("report.html" to "<html><body>Q3</body></html>")
        // The remote artifact is served as a zip from the session of conversation a2, and the
        // export below must match it byte for byte.
        backend.artifacts.addRemoteFile("session-a2", "site/report.html", bundle)
        val intent = openArtifactFromChat("a2", "remote", "report.html", "site/report.html")

        val activity = Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, intent).setup().also(opened::add).get()
        val loaded = shadowOf(awaitWebView(activity)).lastLoadedUrl
        assertEquals("<html><body>Q3</body></html>", File(URI(loaded)).readText())
        ViewModelProvider(activity)[HtmlArtifactPreviewViewModel::class.java].onAction(HtmlArtifactPreviewAction.Download)
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "site/report.zip")
        // Waits until the exported file reaches the bundle's full length, so a partly written file
        // is never read.
        assertArrayEquals(bundle, awaitOnMain("exported zip") { saved.takeIf { it.length() == bundle.size.toLong() }?.readBytes() })
    }

    /**
     * Conversation [id] (run on [cliType], a local one on the user's computer) opened from the task list, once it shows
     * its one [reply]; its server record has no [environment] when that is null (only the CLI type). Each test has its
     * own, as the task list keeps what it saw.
     */
    private fun openChatWithReply(id: String, cliType: String, reply: String, environment: String? = cliType): ConversationActivity {
        // an account of its own: the account runtime keeps an account's devices for the process, and an earlier sign-in as
        // the same account left devices without this one
        signInStored(backend, "u-${System.nanoTime()}")
        // Every conversation in these tests is tied to this one CLI through cli_id.
        backend.tasks.addCli("mac-1", "Work Mac")
        val title = "Task $id"
        backend.tasks.addConversation(id, title, cliType = cliType).apply {
            addProperty("cli_id", "mac-1")
            // Left off the record entirely when null, so only cli_type describes where the
            // conversation runs.
            environment?.let { addProperty("environment", it) }
        }
        backend.conversation.addMessage(id, "assistant", reply)
        val chat = openChatFromTaskList(title).also(opened::add).get()
        // The reply must be on screen before its links can be tapped.
        awaitOnMain("reply") { replyText(chat, reply) }
        return chat
    }

    private fun replyText(chat: ConversationActivity, prefix: String): TextView? {
        // Only the RecyclerView's currently attached children are searched, so the reply has to be
        // laid out.
        val list = chat.requireViewById<RecyclerView>(com.bytedance.trae.conversation.R.id.rv_messages)
        // Only the first ten characters of the prefix are compared, so callers may pass either the
        // whole reply or its opening words.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(com.bytedance.trae.conversation.R.id.tv_message_content) }
            .firstOrNull { it.text.toString().startsWith(prefix.take(10)) }
    }

    private fun tapLink(chat: ConversationActivity, prefix: String) {
        // Clicks the first clickable span, which is the reply's only link in these tests.
        val text = replyText(chat, prefix)!!
        (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.first().onClick(text)
    }

    /** The preview the artifact list of conversation [id] opens for its artifact [name] at [path]. */
    private fun openArtifactFromChat(id: String, cliType: String, name: String, path: String, environment: String? = cliType): android.content.Intent {
        // Registered under "session-" followed by the id, the same session key the chat's artifact
        // list is expected to query.
        backend.inputContext.addArtifact("session-$id", "artifact-1", name, path, mimeType = "text/html")
        val chat = openChatWithReply(id, cliType, "The page is ready.", environment)
        // Opens the title bar's first right-hand action, whose popup holds the artifact list
        // entry.
        chat.binding.titleBar.getRightActionVisualAnchor(0)!!.performClick()
        chat.menuPopupWindow!!.contentView.requireViewById<View>(com.bytedance.trae.conversation.R.id.menu_artifact).performClick()
        // The list activity is built from the intent the chat recorded, and it is not added to
        // opened.
        val list = Robolectric.buildActivity(ArtifactListActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val artifacts = list.requireViewById<RecyclerView>(com.bytedance.trae.conversation.R.id.rv_artifacts)
        // The first row is the only artifact registered for the session.
        awaitOnMain("artifact row") { artifacts.getChildAt(0) }.performClick()
        // Returns the intent without launching it, so each caller builds the activity it expects.
        return shadowOf(list).nextStartedActivity
    }

    /** A remote session's HTML artifact opened from a conversation, as the chat opens it. */
    private fun openRemoteArtifact(path: String, cliConversationId: String, modifiedAt: Long, shareEnabled: Boolean): HtmlArtifactPreviewActivity {
        val app = RuntimeEnvironment.getApplication()
        HtmlArtifactPreviewActivity.start(
            app,
            HtmlArtifactPreviewActivity.conversationArtifactRequest("remote", path, "m1", "c1", cliConversationId, modifiedAt, shareEnabled),
        )
        // Builds the activity from the intent that start() recorded and registers it for teardown.
        return Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().also(opened::add).get()
    }

    /** The semantics node of the sheet (a dialog fragment with [tag]) that [matches]. */
    private fun awaitNode(activity: androidx.fragment.app.FragmentActivity, tag: String, matches: (SemanticsNode) -> Boolean): SemanticsNode {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            val root = (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.window?.decorView
            root?.let(::semantics)?.firstOrNull(matches)?.let { return it }
            Thread.sleep(10)
        }
        // Fails with the sheet's tag, so a timeout names the sheet that never showed a match.
        error("nothing matched in $tag")
    }

    /**
     * Collects every semantics node under each Compose root found in the view tree, unmerged, so
     * tags and actions stay on the node that declares them.
     */
    private fun semantics(view: View): List<SemanticsNode> = when (view) {
        is RootForTest -> tree(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { semantics(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first, with each node listed before its children.
     */
    private fun tree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::tree)

    /**
     * A minimal request for WebViewClient callbacks: always main frame, GET, not a redirect and
     * with no headers; gesture decides whether it counts as a user tap.
     */
    private fun mainFrameGet(url: String, gesture: Boolean = false) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = gesture
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private fun intercept(webView: WebView, url: String): WebResourceResponse? {
        val request = mainFrameGet(url)
        val client = shadowOf(webView).webViewClient
        // shouldInterceptRequest runs on a background thread, as a WebView calls it, while the
        // main looper keeps advancing here. If the client waited on main-thread work, calling it
        // on the main thread would block that work from ever running.
        val answer = Executors.newSingleThreadExecutor().submit<WebResourceResponse?> { client.shouldInterceptRequest(webView, request) }
        while (!answer.isDone) idle()
        return answer.get()
    }

    /**
     * The default condition waits for any loadUrl; callers that load inline data pass a different
     * check.
     */
    private fun awaitWebView(activity: Activity, loaded: (WebView) -> Boolean = { shadowOf(it).lastLoadedUrl != null }): WebView {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            // Only the first WebView found depth-first is checked on each round.
            find(activity.window.decorView)?.takeIf(loaded)?.let { return it }
            Thread.sleep(20)
        }
        error("no page was loaded")
    }

    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Advances the paused main looper by 20 ms, enough for one 16 ms frame and the work posted
     * before it to run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Builds an in-memory zip with one entry per name and text pair. use closes the stream, which
     * finishes the archive before the bytes are taken.
     */
    private fun zip(vararg files: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { out ->
            files.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
    }.toByteArray()
}

/**
 * Compose's main dispatcher keeps the Choreographer of the first test in this process that used
 * it, and Robolectric gives each test a new one: recompositions after the first frame would
 * wait on a Choreographer that no longer ticks. Nor does it dispatch again while a dispatch it
 * posted was dropped with the main looper's queue at the end of an earlier test.
 */
internal fun frameComposeOnThisTestsChoreographer() {
    // AndroidUiDispatcher.Main is a coroutine context whose interceptor is the dispatcher itself,
    // so this fetches the dispatcher shared across tests.
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    // Robolectric gives the main thread a new Choreographer for each test, and this is the current
    // test's instance.
    val choreographer = Choreographer.getInstance()
    // Sets a private field, looked up by name on the object's own class, and throws if that class
    // does not declare it.
    fun set(target: Any, name: String, value: Any) =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
    set(dispatcher, "choreographer", choreographer)
    set(dispatcher.frameClock, "choreographer", choreographer)
    set(dispatcher, "scheduledFrameDispatch", false)
    set(dispatcher, "scheduledTrampolineDispatch", false)
    // With both scheduled flags cleared, posting an empty task makes the dispatcher schedule a
    // fresh dispatch on the newly set Choreographer.
    dispatcher.dispatch(EmptyCoroutineContext, Runnable { })
}
