/*
 * Shows one artifact file and lets the user save it. onCreate wires the title, views and pinch or
 * double-tap zoom; then loadPreview builds the file's address, fetches its bytes and picks a view
 * by extension: a decoded image, rendered markdown, or plain text for everything else. Every
 * branch records the open, hides the spinner and shows the download button, whose tap asks for
 * storage permission where needed, builds the address again and hands it to FileDownloadHelper.
 * The zoom listeners and the animator share currentScale, which mirrors the image's scaleX and
 * scaleY.
 */
package com.bytedance.trae.conversation.products

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.block.renderer.ArtifactTrack
import com.bytedance.trae.conversation.chat.block.renderer.MarkdownHelper
import com.bytedance.trae.kmp.artifacts.artifact.ExplorerLocationEnvelope
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One artifact of a conversation, opened from its artifact list: an image (pinch or double-tap to
 * zoom), a markdown, code or text file shown as text, and a download button that saves the file
 * into the device's Downloads. A remote session's file is read through the session's explorer; a
 * local one through the local hub.
 */
class ArtifactPreviewActivity : AppCompatActivity() {
    /**
     * Shared by both gesture listeners and animateToScale; held between 0.5 and 5.0 while
     * pinching, and eased back to 1.0 after a pinch ends below it.
     */
    internal var currentScale = 1.0f
    /**
     * The running ease, cancelled before a new one starts or when a pinch begins.
     */
    internal var scaleAnimator: ValueAnimator? = null
    internal var isDragging = false
    internal lateinit var ivPreview: ImageView
    internal lateinit var progressBar: ProgressBar
    internal lateinit var scrollMarkdown: ScrollView
    internal lateinit var tvMarkdown: TextView
    internal val fileDownloadHelper = FileDownloadHelper()
    /**
     * Set once the address is fetched and again when the download button fetches it anew; empty
     * until then.
     */
    internal var fileUrl = ""
    /**
     * These read the intent on every access; a missing extra gives an empty string or 0.
     */
    internal val path: String get() = intent.getStringExtra(EXTRA_PATH).orEmpty()
    internal val chatSessionId: String get() = intent.getStringExtra(EXTRA_CHAT_SESSION_ID).orEmpty()
    internal val messageId: String get() = intent.getStringExtra(EXTRA_MESSAGE_ID).orEmpty()
    internal val mode: String get() = intent.getStringExtra(EXTRA_MODE).orEmpty()
    internal val createdTime: Long get() = intent.getLongExtra(EXTRA_CREATED_TIME, 0L)
    /**
     * True for "local", "local_ide" and "ide"; a missing environment counts as remote.
     */
    private val isLocal: Boolean get() = intent.getStringExtra(EXTRA_ENVIRONMENT) in LOCAL_ENVIRONMENTS

    /** The download's result: 0 with the saved path and size, or a failure code. */
    internal val downloadFinishCallback: (Int, String, Long) -> Unit = { code, _, _ ->
        CustomToast.showShort(this, if (code == 0) R.string.trae_artifact_downloaded else R.string.trae_artifact_download_failed)
    }

    /**
     * The touch listener consumes events without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trae_activity_artifact_preview)
        findViewById<TraeTitleBar>(R.id.title_bar).apply {
            setLeftAction(TraeTitleBar.Action.BACK)
            setTitle(path.substringAfterLast('/'))
            setOnLeftActionClickListener { finish() }
        }
        ivPreview = findViewById(R.id.iv_preview)
        progressBar = findViewById(R.id.progress_bar)
        scrollMarkdown = findViewById(R.id.scroll_markdown)
        tvMarkdown = findViewById(R.id.tv_markdown)
        // Both detectors see every touch, and returning true claims the whole gesture so the image
        // keeps getting its later events.
        val scaleDetector = android.view.ScaleGestureDetector(this, ScaleListener(this))
        val gestureDetector = android.view.GestureDetector(this, GestureListener(this))
        ivPreview.setOnTouchListener { _, event ->
            scaleDetector.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)
            true
        }
        // Runs on the main thread in the activity's scope, so it stops when the activity is
        // destroyed.
        lifecycleScope.launch { loadPreview() }
    }

    private suspend fun loadPreview() {
        // Without an address there is nothing to show or save: the error is shown and no download
        // button appears.
        val url = fetchFileUrl() ?: return showError("file_url_empty")
        fileUrl = url
        // A missing dot gives "", which falls to the text branch; "shots/A.JPG" gives "jpg" and is
        // decoded as an image.
        when (path.substringAfterLast('.', "").lowercase()) {
            "md", "markdown" -> loadMarkdownPreview(path, url, chatSessionId)
            in IMAGE_EXTENSIONS -> {
                val bytes = download(url)
                // Recorded whether or not the download worked.
                ArtifactTrack.trackArtifactOpen(path, messageId, mode)
                progressBar.visibility = View.GONE
                // A failed download and undecodable bytes both end as image_decode_failed.
                val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                if (bitmap != null) {
                    ivPreview.visibility = View.VISIBLE
                    ivPreview.setImageBitmap(bitmap)
                } else {
                    showError("image_decode_failed")
                }
                // The button shows even after a failed decode, since saving fetches the file anew.
                setupDownloadButtons(url, chatSessionId, path)
            }
            else -> {
                // "txt" and every other extension are fetched the same way, on the IO dispatcher,
                // with null on any failure.
                val text = if (path.substringAfterLast('.', "").lowercase() == "txt") downloadAndShowTxtContent(url) else showCodePreviewContent(url)
                ArtifactTrack.trackArtifactOpen(path, messageId, mode)
                progressBar.visibility = View.GONE
                if (text != null) {
                    scrollMarkdown.visibility = View.VISIBLE
                    tvMarkdown.text = text
                } else {
                    showError("text_content_empty")
                }
                setupDownloadButtons(url, chatSessionId, path)
            }
        }
    }

    /** Eases the image to [target] scale. */
    internal fun animateToScale(target: Float) {
        scaleAnimator?.cancel()
        scaleAnimator = ValueAnimator.ofFloat(currentScale, target).apply {
            duration = 200
            addUpdateListener {
                currentScale = it.animatedValue as Float
                ivPreview.scaleX = currentScale
                ivPreview.scaleY = currentScale
            }
            start()
        }
    }

    /**
     * The visible text is the same for every reason; the reason is kept only as the view's tag.
     */
    internal fun showError(reason: String) {
        progressBar.visibility = View.GONE
        findViewById<TextView>(R.id.tv_error).apply {
            setText(R.string.trae_artifact_preview_failed)
            tag = reason
            visibility = View.VISIBLE
        }
    }

    /** The download button; before Android 10 saving into Downloads needs the storage permission. */
    internal fun setupDownloadButtons(fileUrl: String, chatSessionId: String, filePath: String) {
        findViewById<View>(R.id.btn_download).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Android 10 (API 29) and later save into Downloads without this permission, so
                // the list is empty there.
                val needed = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) else emptyList()
                // Nothing happens when the permission is refused; a grant starts the save with
                // needDecode false, the starting value of a new BooleanRef.
                PermissionService.permission(this@ArtifactPreviewActivity, needed) { granted ->
                    if (granted) lifecycleScope.launch { setupBtnDownload(kotlin.jvm.internal.Ref.BooleanRef()) }
                }
            }
        }
    }

    /** Where the file can be read: the session explorer's file address, or the local hub's. */
    internal suspend fun fetchFileUrl(): String? {
        // A blank path has no address.
        if (path.isBlank()) return null
        // Form-encoded, so "docs/a b.md" becomes "docs%2Fa+b.md".
        val query = "path=${URLEncoder.encode(path, "UTF-8")}"
        if (isLocal) {
            val conversationId = URLEncoder.encode(intent.getStringExtra(EXTRA_CONVERSATION_ID).orEmpty(), "UTF-8")
            // A relative address beginning with '/', which downloadArtifactFile sends to the AI
            // host with the user's authorization.
            return "$LOCAL_FILE_PATH?conversation_id=$conversationId&$query"
        }
        // A remote session asks the explorer service, with the cloud IDE token, where the
        // session's files are served.
        val result = AndroidKmpHttpClientFactory.get().getResult(
            hostType = KmpHostType.Remote,
            path = EXPLORER_PATH,
            queries = mapOf("session_id" to chatSessionId),
            options = KmpHttpRequestOptions(hostType = KmpHostType.Remote, auth = KmpRequestAuth.CloudIdeToken, operationName = "artifact_explorer"),
            deserializer = ExplorerLocationEnvelope.serializer(),
        )
        // Accepts envelope code 0 or 200; any other code, missing data or a blank url gives null.
        val explorer = result.data?.takeIf { it.code == 0L || it.code == 200L }?.data?.url?.takeIf(String::isNotBlank) ?: return null
        // Trailing slashes on the explorer url are dropped so it joins the session id with a
        // single '/'.
        return "${explorer.trimEnd('/')}/$chatSessionId/file?$query"
    }

    /**
     * A failed download throws from requireNotNull, and every caller wraps this in runCatching and
     * gets null; the bytes are decoded with the default charset, which is UTF-8 on Android.
     */
    internal suspend fun fetchTextViaTTNet(url: String): String = String(requireNotNull(download(url)))

    /** The file's bytes, or null when the request failed. */
    internal suspend fun download(url: String): ByteArray? = downloadArtifactFile(url)

    companion object {
        private const val EXTRA_PATH = "path"
        private const val EXTRA_CHAT_SESSION_ID = "chat_session_id"
        private const val EXTRA_CONVERSATION_ID = "conversation_id"
        private const val EXTRA_ENVIRONMENT = "environment"
        private const val EXTRA_MESSAGE_ID = "message_id"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_CREATED_TIME = "created_time"
        private const val EXPLORER_PATH = "/api/remote/v1/explorer"
        internal const val LOCAL_FILE_PATH = "/api/solo_hub/v1/conversations/artifact/file"
        private val LOCAL_ENVIRONMENTS = setOf("local", "local_ide", "ide")
        private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "webp", "bmp")

        // Puts each argument into the intent; the properties above read them back.
        fun start(
            context: Context,
            path: String,
            chatSessionId: String,
            conversationId: String,
            environment: String,
            messageId: String,
            mode: String,
            createdTime: Long,
        ) {
            context.startActivity(
                Intent(context, ArtifactPreviewActivity::class.java)
                    .putExtra(EXTRA_PATH, path)
                    .putExtra(EXTRA_CHAT_SESSION_ID, chatSessionId)
                    .putExtra(EXTRA_CONVERSATION_ID, conversationId)
                    .putExtra(EXTRA_ENVIRONMENT, environment)
                    .putExtra(EXTRA_MESSAGE_ID, messageId)
                    .putExtra(EXTRA_MODE, mode)
                    .putExtra(EXTRA_CREATED_TIME, createdTime),
            )
        }
    }
}

/**
 * An artifact file's bytes: a local hub path (starting with '/') on the AI host with the user's
 * authorization, an explorer address with the IDE token; null when the request failed.
 */
internal suspend fun downloadArtifactFile(url: String): ByteArray? {
    // The two address forms that fetchFileUrl builds are told apart by the leading '/'.
    val local = url.startsWith("/")
    val hostType = if (local) KmpHostType.Ai else KmpHostType.Remote
    val auth = if (local) KmpRequestAuth.UserAuthorization else KmpRequestAuth.CloudIdeToken
    val result = AndroidKmpHttpClientFactory.get().getBytesResult(
        hostType = hostType,
        path = url,
        options = KmpHttpRequestOptions(hostType = hostType, auth = auth, operationName = "artifact_file"),
    )
    // Bytes count only with no error and a 2xx status; a 404 with a body still gives null.
    return result.bytes?.takeIf { result.error == null && result.statusCode in 200..299 }
}

/**
 * 获取文件 URL 并下载保存文件
 */
private suspend fun ArtifactPreviewActivity.setupBtnDownload(needDecode: Ref.BooleanRef) {
    // The address is fetched again at tap time instead of being reused from loadPreview.
    val resultFileUrl = fetchFileUrl()
    // A null or empty URL shows an error and saves nothing.
    if (!resultFileUrl.isNullOrEmpty()) {
        // Stored first so the save call and later uses see the fetched URL.
        fileUrl = resultFileUrl
        // The helper is given the activity's scope and downloadFinishCallback, which toasts
        // success for code 0 and failure for any other code.
        fileDownloadHelper.saveFileAndLoading(
            AppHost.application,
            fileUrl,
            chatSessionId,
            path,
            lifecycleScope,
            downloadFinishCallback,
            needDecode.element,
            createdTime
        )
    } else {
        // Same error view as a failed load; the spinner is hidden if it is still showing.
        showError("file_url_empty")
    }
}

/**
 * 在 IO 线程下载文本文件内容，失败时返回 null
 */
private suspend fun ArtifactPreviewActivity.downloadAndShowTxtContent(fileUrl: String): String? = withContext(Dispatchers.IO) {
    // Any exception thrown by the fetch turns into null instead of propagating.
    runCatching { fetchTextViaTTNet(fileUrl) }.getOrNull()
}

/**
 * 加载并渲染 Markdown 文件
 *
 * @param filePath 文件路径
 * @param fileUrl 文件地址
 * @param chatSessionId 会话ID
 */
private suspend fun ArtifactPreviewActivity.loadMarkdownPreview(
    filePath: String,
    fileUrl: String,
    chatSessionId: String
) {
    // Fetched on the IO dispatcher; any failure comes back as null.
    val markdownContent = loadMarkdownPreviewContent(fileUrl)
    // The open is tracked before the result is checked, so failed loads are counted too.
    ArtifactTrack.trackArtifactOpen(filePath, messageId, mode)
    progressBar.visibility = View.GONE
    if (markdownContent != null) {
        scrollMarkdown.visibility = View.VISIBLE
        MarkdownHelper.setMarkdownContent(tvMarkdown, markdownContent, true)
    } else {
        showError("markdown_content_empty")
    }
    // The download buttons are set up even when loading failed.
    setupDownloadButtons(fileUrl, chatSessionId, filePath)
}

/**
 * 在 IO 线程下载 Markdown 文件内容，失败时返回 null
 *
 * @param fileUrl 文件地址
 */
internal suspend fun ArtifactPreviewActivity.loadMarkdownPreviewContent(fileUrl: String): String? = withContext(Dispatchers.IO) {
    // Every fetch failure maps to null, which the caller shows as an error.
    runCatching { fetchTextViaTTNet(fileUrl) }.getOrNull()
}

/**
 * 在 IO 线程下载代码文件内容，失败时返回 null
 *
 * @param fileUrl 文件地址
 */
private suspend fun ArtifactPreviewActivity.showCodePreviewContent(fileUrl: String): String? = withContext(Dispatchers.IO) {
    // Every fetch failure becomes null and does not throw.
    runCatching { fetchTextViaTTNet(fileUrl) }.getOrNull()
}

/**
 * A double tap toggles between the resting size and a 2.5× zoom.
 */
private class GestureListener(
    private val activity: ArtifactPreviewActivity
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        // Any zoom above 1.0 resets to 1.0. At or below 1.0, it zooms to 2.5.
        if (activity.currentScale > 1.0f) {
            activity.animateToScale(1.0f) // Zoom out
        } else {
            activity.animateToScale(2.5f) // Zoom in
        }
        // Returns true to consume the double tap.
        return true
    }
}

/**
 * Pinch zoom: scales the image directly while the fingers move, and eases back to 1.0 when
 * released below it.
 */
private class ScaleListener(
    private val activity: ArtifactPreviewActivity
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Stops a running scale animation so it cannot overwrite the pinch, and ends any drag.
        activity.scaleAnimator?.cancel()
        activity.isDragging = false
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // scaleFactor is relative to the previous event, so it compounds. For example, 4.8 × 1.1 =
        // 5.28, which is then clamped to 5.0.
        activity.currentScale *= detector.scaleFactor
        // Limit scale
        activity.currentScale = activity.currentScale.coerceIn(0.5f, 5.0f)
        
        // Written straight to the view with no animation so the image follows the fingers.
        activity.ivPreview.scaleX = activity.currentScale
        activity.ivPreview.scaleY = activity.currentScale
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // Scales below 1.0 last only during the pinch and spring back on release.
        if (activity.currentScale < 1.0f) {
            activity.animateToScale(1.0f) // Bounce back to 1.0
        }
    }
}
