/*
 * Shows an HTML artifact or web link preview in a Compose view hosted inside a classic layout,
 * with a title bar and an overflow menu driven by a view model. onCreate decodes the JSON open
 * request from the intent, may replace its inline HTML with the contents of a file whose path
 * travels alongside, and finishes at once when either is unusable. A private factory builds the
 * view model from that request. The activity then mirrors the view model's title and state into
 * the title bar and turns its one-shot effects into host actions, sheets or a result intent.
 * Companion helpers build requests for conversation files and links, write generated UI HTML to a
 * cache file before launching, and create the intents.
 */
package com.bytedance.trae.kmp.artifacts.html

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.addCallback
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer
import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.artifacts.artifact.AndroidArtifactRepositoryProvider
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheDomain
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCachePolicy
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheValidator
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactSource
import com.bytedance.trae.kmp.artifacts.artifact.HtmlArtifactOpenRequest
import com.bytedance.trae.kmp.artifacts.artifact.prepare
import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_copy_link
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_download_text
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_share_text
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_preview_open_in_browser
import com.bytedance.trae.kmp.artifacts.tracking.ArtifactPreviewTracker
import com.bytedance.trae.kmp.host.KmpHostActions
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.ui.chrome.TraeUiText
import com.bytedance.trae.kmp.ui.components.TraeContextMenuShadowPadding
import com.bytedance.trae.kmp.ui.container.canCommitSafely
import com.bytedance.trae.kmp.ui.container.showSafely
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_download
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_share
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenu
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuIcon
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuItem
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuPopup
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuSection
import com.bytedance.trae.kmp.ui.theme.TraeDesignTheme
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

/**
 * Every path out of the preview goes through closePreview, so the view model's close runs before
 * finish on back press, the left title action and a service restart.
 */
class HtmlArtifactPreviewActivity : TraeCommonAppCompatActivity() {

    private lateinit var previewViewModel: HtmlArtifactPreviewViewModel
    private lateinit var titleBar: TraeTitleBar
    /**
     * Kept so that opening the menu again replaces the old popup and onDestroy can dismiss
     * whatever is still showing.
     */
    private var moreMenu: TraeNativeMenuPopup? = null
    /**
     * Set only when the intent carries a readable file path; onDestroy deletes it once the
     * activity is finishing.
     */
    private var directHtmlFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or undecodable request ends the activity; the return inside run leaves
        // onCreate, so no view model or views are created.
        val request = intent.getStringExtra(EXTRA_OPEN_REQUEST)
            ?.let { encoded ->
                runCatching { json.decodeFromString(HtmlArtifactOpenRequest.serializer(), encoded) }.getOrNull()
            }
            ?: run {
                finish()
                return
            }

        // A path that is present but does not name an existing regular file also ends the
        // activity, while no path at all leaves the request unchanged.
        val directHtmlPath = intent.getStringExtra(EXTRA_DIRECT_HTML_FILE)
        directHtmlFile = directHtmlPath
            ?.let(::File)
            ?.takeIf(File::isFile)
        if (directHtmlPath != null && directHtmlFile == null) {
            finish()
            return
        }
        // The file text becomes the request's directHtml; a read failure or blank text finishes
        // the activity. startGenerativeUi clears directHtml before encoding the request, so that
        // HTML arrives here only through this file.
        val resolvedRequest = directHtmlFile?.let { file ->
            val directHtml = runCatching { file.readText() }.getOrNull()
                ?.takeIf(String::isNotBlank)
                ?: run {
                    finish()
                    return
                }
            request.copy(directHtml = directHtml)
        } ?: request

        // Inline HTML previews get no right-side actions, and the state collector below skips
        // enabling the more action for them.
        val hasInlineHtml = !resolvedRequest.directHtml.isNullOrBlank()
        // ViewModelProvider returns the existing view model after a configuration change, so the
        // factory builds one only when this activity has none yet.
        previewViewModel = ViewModelProvider(
            this,
            HtmlArtifactPreviewViewModelFactory(resolvedRequest),
        )[HtmlArtifactPreviewViewModel::class.java]

        setContentView(R.layout.activity_html_artifact_preview)
        titleBar = findViewById(R.id.html_artifact_preview_title_bar)
        titleBar.setMode(TraeTitleBar.Mode.PAGE)
        titleBar.setLeftAction(TraeTitleBar.Action.BACK)
        if (!hasInlineHtml) {
            titleBar.setRightAction(TraeTitleBar.Action.MORE)
            // Index 0 is the single more action set just above; it starts disabled until the state
            // collector finds something to put in the menu.
            titleBar.setRightActionEnabled(0, false)
            titleBar.setRightActionContentDescription(0, "cmp_html_artifact_more_button")
            titleBar.setOnRightActionClickListener { showMoreMenu() }
        } else {
            titleBar.setRightActions(emptyList())
        }
        // Applies the current title at once, so the bar is not empty before the title collector
        // first runs.
        titleBar.setTitle(previewViewModel.title.value)
        titleBar.setOnLeftActionClickListener { closePreview() }

        findViewById<ComposeView>(R.id.html_artifact_preview_content).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                TraeDesignTheme {
                    val state by previewViewModel.state.collectAsStateWithLifecycle()
                    HtmlArtifactPreviewScreen(
                        state = state,
                        onAction = previewViewModel::onAction,
                        onPageTitleChanged = previewViewModel::onPageTitleChanged,
                        onCurrentUrlChanged = previewViewModel::onCurrentUrlChanged,
                        onLinkMainFrameFailed = previewViewModel::onLinkMainFrameFailed,
                        onOpenDocument = if (shouldOpenHtmlPreviewDocumentSheet(resolvedRequest.fromPage)) {
                            ::showDocumentSheet
                        } else {
                            null
                        },
                    )
                }
            }
        }

        // This collector and the state collector run for the whole lifecycleScope, including while
        // stopped, so the title bar stays in sync.
        lifecycleScope.launch {
            previewViewModel.title.collect { title ->
                titleBar.setTitle(title)
            }
        }
        lifecycleScope.launch {
            previewViewModel.state.collect { state ->
                if (!hasInlineHtml) {
                    // The enable rule matches showMoreMenu: LinkReady always yields two entries
                    // and Ready yields one or two when download or share is allowed, so an enabled
                    // button never opens an empty menu.
                    titleBar.setRightActionEnabled(
                        0,
                        state is HtmlArtifactPreviewState.LinkReady ||
                            (state is HtmlArtifactPreviewState.Ready && (state.canDownload || state.canShare)),
                    )
                }
            }
        }
        lifecycleScope.launch {
            // Effects are handled only while resumed, so sheets, clipboard writes and browser
            // launches are not attempted in the background.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                previewViewModel.effects.collect { effect ->
                    when (effect) {
                        is HtmlArtifactPreviewEffect.ShowShareSheet -> showShareSheet(effect.target)
                        is HtmlArtifactPreviewEffect.ExportHtmlArtifact -> {
                            KmpHostActions.exportHtmlArtifact(effect.request.toKmpHostRequest())
                        }
                        is HtmlArtifactPreviewEffect.RestartService -> {
                            // Hands the URL back to the caller under the restart extra with
                            // RESULT_OK before closing.
                            setResult(RESULT_OK, restartServiceIntent(effect.url))
                            closePreview()
                        }
                        is HtmlArtifactPreviewEffect.OpenExternalUrl -> {
                            KmpHostActions.openExternalUrl(effect.url)
                        }
                        is HtmlArtifactPreviewEffect.CopyLink -> {
                            KmpHostActions.copyToClipboard(effect.url)
                        }
                    }
                }
            }
        }

        // Back presses use the same close path as the title bar's back action.
        onBackPressedDispatcher.addCallback(this) {
            closePreview()
        }
    }

    /**
     * Dismisses the popup, flushes WebView cookies to storage, and deletes the HTML file only when
     * finishing; a recreated activity reads the same path from its intent again, so the file must
     * survive a configuration change.
     */
    override fun onDestroy() {
        moreMenu?.dismiss()
        moreMenu = null
        CookieManager.getInstance().flush()
        if (isFinishing) {
            directHtmlFile?.delete()
        }
        super.onDestroy()
    }

    /**
     * Delegates to the companion hook, which calls the twin method for the normal onStop first and
     * only then runs the pre-draw pass.
     */
    override fun onStop() {
        `com_bytedance_trae_kmp_artifacts_html_HtmlArtifactPreviewActivity_com_bytedance_sysoptimizer_EnterTransitionLancet_onStop`(this)
    }

    fun `com_bytedance_trae_kmp_artifacts_html_HtmlArtifactPreviewActivity__onStop$___twin___`() {
        super.onStop()
    }

    /**
     * Entries are rebuilt from the state at tap time rather than cached, so they reflect the
     * latest download and share flags.
     */
    private fun showMoreMenu() {
        val entries = when (val state = previewViewModel.state.value) {
            is HtmlArtifactPreviewState.LinkReady -> buildList {
                add(
                    TraeNativeMenuItem(
                        id = "html_link_open_in_browser",
                        title = TraeUiText.Resource(Res.string.trae_html_preview_open_in_browser),
                        onClick = { previewViewModel.onAction(HtmlArtifactPreviewAction.OpenInBrowser) },
                    ),
                )
                add(
                    TraeNativeMenuItem(
                        id = "html_link_copy",
                        title = TraeUiText.Resource(Res.string.trae_html_artifact_copy_link),
                        onClick = { previewViewModel.onAction(HtmlArtifactPreviewAction.CopyLink) },
                    ),
                )
            }
            is HtmlArtifactPreviewState.Ready -> buildList {
                if (state.canDownload) {
                    add(
                        TraeNativeMenuItem(
                            id = "html_download",
                            title = TraeUiText.Resource(Res.string.trae_html_artifact_download_text),
                            icon = TraeNativeMenuIcon(
                                UiRes.drawable.trae_cmp_native_download,
                                "trae_cmp_native_download",
                            ),
                            onClick = { previewViewModel.onAction(HtmlArtifactPreviewAction.Download) },
                        ),
                    )
                }
                if (state.canShare) {
                    add(
                        TraeNativeMenuItem(
                            id = "html_share",
                            title = TraeUiText.Resource(Res.string.trae_html_artifact_share_text),
                            icon = TraeNativeMenuIcon(
                                UiRes.drawable.trae_cmp_native_share,
                                "trae_cmp_native_share",
                            ),
                            onClick = { previewViewModel.onAction(HtmlArtifactPreviewAction.Share) },
                        ),
                    )
                }
            }
            else -> emptyList()
        }
        // Nothing is shown when no entry applies or the title bar has no anchor for the more
        // action.
        if (entries.isEmpty()) return
        val anchor = titleBar.getRightActionVisualAnchor(0) ?: return

        // Dismissing first keeps at most one menu popup on screen.
        moreMenu?.dismiss()
        TraeNativeMenuPopup(
            anchor = anchor,
            menu = TraeNativeMenu(listOf(TraeNativeMenuSection(entries))),
            menuWidth = 193.dp,
            itemHeight = 48.dp,
            verticalPadding = 8.dp,
            shadowPadding = TraeContextMenuShadowPadding(12.dp, 12.dp, 12.dp, 12.dp),
        ).also { popup ->
            popup.showOverlappingTopEnd()
            moreMenu = popup
            // The view model is told about the menu only after the popup has actually been shown.
            previewViewModel.onAction(HtmlArtifactPreviewAction.MoreMenuPresented)
        }
    }

    private fun closePreview() {
        previewViewModel.close()
        finish()
    }

    /**
     * Shown through showSafely under a fixed tag.
     */
    private fun showShareSheet(target: HtmlArtifactShareTarget) {
        HtmlArtifactShareBottomSheetFragment
            .newInstance(target)
            .showSafely(supportFragmentManager, "HtmlArtifactShareBottomSheet")
    }

    /**
     * Returns without showing unless the activity is resumed, the fragment manager can commit, and
     * no sheet with this tag exists, so repeated taps cannot stack document sheets.
     */
    private fun showDocumentSheet(request: HtmlPreviewDocumentRequest) {
        val fragmentManager = supportFragmentManager
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
            !fragmentManager.canCommitSafely() ||
            fragmentManager.findFragmentByTag("HtmlPreviewDocumentBottomSheet") != null
        ) {
            return
        }
        HtmlPreviewDocumentBottomSheet
            .newInstance(request)
            .showSafely(fragmentManager, "HtmlPreviewDocumentBottomSheet")
    }

    /**
     * Ignores modelClass and always builds HtmlArtifactPreviewViewModel, hence the unchecked cast.
     */
    private class HtmlArtifactPreviewViewModelFactory(
        private val request: HtmlArtifactOpenRequest,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Evaluated once; when false, both the share repository and the share target are null.
            val shareEnabled = request.isShareEnabledByCapability()
            @Suppress("UNCHECKED_CAST")
            return HtmlArtifactPreviewViewModel(
                initialTitle = request.title,
                prepare = suspend {
                    AndroidArtifactRepositoryProvider.repository.prepare(request.toResourceRequest())
                },
                shareRepository = if (shareEnabled) {
                    DefaultHtmlArtifactShareRepository(
                        httpClient = AndroidKmpHttpClientFactory.get(),
                        isOversea = KmpHostEnvironment.isOversea()
                    )
                } else null,
                shareTarget = if (shareEnabled) request.toShareTarget() else null,
                exportRequest = request.toExportRequest(),
                linkUrl = request.linkUrl,
                directHtml = request.directHtml,
                linkPreviewResolver = HtmlArtifactLinkPreviewResolver(
                    chatSessionId = request.cliConversationId,
                    cliType = request.cliType,
                    httpClient = AndroidKmpHttpClientFactory.get()
                )::resolve,
                tracker = ArtifactPreviewTracker(
                    artifactId = request.artifactId,
                    artifactType = request.toTrackingArtifactType(),
                    fromPage = request.fromPage,
                ),
                takeCacheStatsSample = AndroidArtifactRepositoryProvider.repository::takeCacheStatsSample,
            ) as T
        }
    }

    companion object {
        /**
         * Intent extra keys; the request travels as JSON under the first key.
         */
        private const val EXTRA_OPEN_REQUEST = "html_artifact_open_request"
        private const val EXTRA_DIRECT_HTML_FILE = "html_artifact_direct_html_file"
        private const val EXTRA_START_SERVER_URL = "extra_start_server_url"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age after which cached preview files are
         * deleted on the next write.
         */
        private const val GENERATIVE_UI_FILE_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L

        fun start(context: Context, request: HtmlArtifactOpenRequest) {
            context.startActivity(createIntent(context, request))
        }

        // Runs a pre-draw pass after onStop while the transition crash optimizer is active.
        @JvmStatic
        @Insert("onStop", mayCreateSuper = true)
        @TargetClass(value = "android.app.Activity", scope = Scope.LEAF)
        fun `com_bytedance_trae_kmp_artifacts_html_HtmlArtifactPreviewActivity_com_bytedance_sysoptimizer_EnterTransitionLancet_onStop`(activity: HtmlArtifactPreviewActivity) {
            activity.`com_bytedance_trae_kmp_artifacts_html_HtmlArtifactPreviewActivity__onStop$___twin___`()
            // The pre-draw dispatch runs only while the optimizer exposes a context, and any
            // throwable from it is swallowed so onStop cannot fail here.
            if (EnterTransitionCrashOptimizer.getContext() != null) {
                try {
                    (activity as Activity).window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (_: Throwable) {
                }
            }
        }

        /**
         * Builds a bundle request for a file produced in a conversation, with local and remote
         * sources handled differently.
         */
        fun conversationArtifactRequest(
            cliType: String,
            filePath: String,
            messageId: String,
            conversationId: String,
            cliConversationId: String,
            modifiedAtMillis: Long,
            shareEnabled: Boolean,
        ): HtmlArtifactOpenRequest {
            // Local cli types get a package prefix: "/a/index.html" and "a/index.html" both become
            // "package/a/index.html"; other types keep the path as given.
            val normalizedFilePath = if (cliType.isLocalCliType()) {
                if (filePath.startsWith("/")) {
                    "package$filePath"
                } else {
                    "package/$filePath"
                }
            } else {
                filePath
            }
            // For local types the share path is the original filePath, falling back to the
            // normalized path minus "package/" when filePath is blank; for remote types it equals
            // the normalized path.
            val localPath = if (cliType.isLocalCliType()) {
                filePath.ifBlank { normalizedFilePath.removePrefix("package/") }
            } else {
                normalizedFilePath
            }

            // The id joins messageId with the raw path. The title is the last segment after '/' or
            // '\\', so "docs/index.html" gives "index.html", and a path ending in a separator
            // falls back to the whole path. The cache validator receives modifiedAtMillis.
            return HtmlArtifactOpenRequest(
                artifactId = "${messageId}_$filePath",
                title = filePath.substringAfterLast('/').substringAfterLast('\\').ifBlank { filePath },
                source = if (cliType.isLocalCliType()) ArtifactSource.Local else ArtifactSource.Remote,
                artifactPath = normalizedFilePath,
                conversationId = conversationId,
                cliConversationId = cliConversationId,
                mimeType = "application/x-generated-by-trae-html-bundle",
                modifiedAtMillis = modifiedAtMillis,
                messageId = messageId,
                cliType = cliType,
                shareEnabled = shareEnabled,
                shareArtifactPath = localPath,
                linkUrl = null,
                directHtml = null,
                fromPage = "conversation",
                "html",
                cachePolicy = ArtifactCachePolicy(
                    ArtifactCacheDomain.ConversationProduct,
                    ArtifactCacheValidator(modifiedAtMillis = modifiedAtMillis),
                ),
            )
        }

        /**
         * Builds a request that previews a URL instead of a file; sharing is disabled and the
         * title starts empty.
         */
        fun linkPreviewRequest(
            url: String,
            chatSessionId: String?,
            cliType: String?,
        ): HtmlArtifactOpenRequest {
            // The trimmed URL is used everywhere, so the same link with or without surrounding
            // spaces gets the same id, since the id embeds its hashCode, which may be negative.
            val normalizedUrl = url.trim()
            // A null cli type becomes empty and is therefore treated as remote.
            val normalizedCliType = cliType.orEmpty()
            return HtmlArtifactOpenRequest(
                artifactId = "preview_url_${normalizedUrl.hashCode()}",
                title = "",
                source = if (normalizedCliType.isLocalCliType()) ArtifactSource.Local else ArtifactSource.Remote,
                artifactPath = normalizedUrl,
                conversationId = "",
                cliConversationId = chatSessionId.orEmpty(),
                mimeType = "text/html",
                modifiedAtMillis = 0L,
                messageId = null,
                cliType = normalizedCliType,
                shareEnabled = false,
                shareArtifactPath = null,
                linkUrl = normalizedUrl,
                directHtml = null,
                fromPage = "conversation",
                "preview_url",
            )
        }

        /**
         * Blank widget code is ignored. Work runs in the caller's lifecycleScope when the context
         * is a LifecycleOwner, otherwise in the repository's process scope.
         */
        fun startGenerativeUi(context: Context, widgetCode: String, title: String?) {
            if (widgetCode.isBlank()) return
            val lifecycleOwner = context as? LifecycleOwner
            val block: suspend CoroutineScope.() -> Unit = block@{
                val fullRequest = generativeUiHtmlArtifactOpenRequest(
                    widgetCode = widgetCode,
                    title = title,
                )
                val directHtml = fullRequest.directHtml.orEmpty()
                // Writing happens on the IO dispatcher; a failed write returns null and nothing is
                // launched.
                val directHtmlFile = withContext(Dispatchers.IO) {
                    writeGenerativeUiPreview(context, directHtml)
                } ?: return@block
                // If the owner is no longer resumed after the write, the file is deleted and the
                // preview is not started.
                if (lifecycleOwner != null &&
                    !lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                ) {
                    directHtmlFile.delete()
                    return@block
                }
                // The intent carries only the file path, not the HTML itself, however large the
                // HTML is; onCreate puts the text back into the request.
                val request = fullRequest.copy(directHtml = null)
                // startActivity runs on the main dispatcher.
                withContext(Dispatchers.Main.immediate) {
                    context.startActivity(
                        createIntent(context, request)
                            .putExtra(EXTRA_DIRECT_HTML_FILE, directHtmlFile.absolutePath)
                    )
                }
            }
            if (lifecycleOwner != null) {
                lifecycleOwner.lifecycleScope.launch(block = block)
            } else {
                AndroidArtifactRepositoryProvider.launchInProcessScope(block)
            }
        }

        /**
         * Any exception, including a failed directory creation, yields null.
         */
        private fun writeGenerativeUiPreview(context: Context, html: String): File? = runCatching {
            val directory = File(context.applicationContext.cacheDir, "generative-ui-previews")
            if (!directory.isDirectory && !directory.mkdirs()) return@runCatching null
            // Files last modified more than 24 hours ago are removed before each write; a file
            // written 25 hours earlier is deleted, while one from an hour ago stays.
            val staleBefore = System.currentTimeMillis() - GENERATIVE_UI_FILE_MAX_AGE_MILLIS
            directory.listFiles()?.filter { file ->
                file.lastModified() < staleBefore
            }?.forEach(File::delete)
            // Random UUID names keep concurrent previews from overwriting each other.
            File(directory, "${UUID.randomUUID()}.html")
                .apply { writeText(html) }
        }.getOrNull()

        /**
         * Used by start, startGenerativeUi and outside callers; the request is encoded with the
         * same Json instance that onCreate decodes with.
         */
        fun createIntent(context: Context, request: HtmlArtifactOpenRequest): Intent {
            return Intent(context, HtmlArtifactPreviewActivity::class.java)
                .putExtra(
                    EXTRA_OPEN_REQUEST,
                    json.encodeToString(HtmlArtifactOpenRequest.serializer(), request),
                )
                .also { intent ->
                    if (context !is Activity) {
                        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context
                        // that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
        }

        /**
         * Result intent read by whoever started this activity for a result; it carries only the
         * URL.
         */
        fun restartServiceIntent(url: String): Intent {
            return Intent().putExtra(EXTRA_START_SERVER_URL, url)
        }

        /**
         * Exactly "local" and "local_ide" count as local; any other value, including empty, is
         * remote.
         */
        private fun String.isLocalCliType(): Boolean {
            return this == "local" || this == "local_ide"
        }

        /**
         * Unknown keys are ignored so that extra fields in the encoded request do not make
         * decoding fail and finish the activity.
         */
        private val json = Json {
            ignoreUnknownKeys = true
        }
    }
}
