/*
 * Opens a full-screen preview of an HTML file named by a path. `start` serialises the open request
 * to JSON in an intent extra, and `onCreate` decodes it back, finishing at once if that fails. The
 * decoded request and an optional share target go through the private `Factory` into the view
 * model. The view model's state drives a Compose screen, and its title flow updates the native
 * title bar. The overflow menu, the share sheet and the document sheet are built here, but their
 * actions go back through `viewModel.onAction` or the fragment manager, and each sheet is shown
 * only after lifecycle, commit and duplicate-tag checks.
 */
package com.bytedance.trae.kmp.artifacts.html

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer
import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_reload
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_share_text
import com.bytedance.trae.kmp.artifacts.tracking.ArtifactPreviewTracker
import com.bytedance.trae.kmp.ui.chrome.TraeUiText
import com.bytedance.trae.kmp.ui.components.TraeContextMenuShadowPadding
import com.bytedance.trae.kmp.ui.container.canCommitSafely
import com.bytedance.trae.kmp.ui.container.showSafely
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_reload
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_share
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenu
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuIcon
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuItem
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuPopup
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuSection
import com.bytedance.trae.kmp.ui.theme.TraeDesignTheme
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class RawHtmlPathPreviewActivity : TraeCommonAppCompatActivity() {
    companion object {
        private const val EXTRA_OPEN_REQUEST = "raw_html_path_open_request"
        const val MORE_ACCESSIBILITY_ID = "cmp_html_path_preview_more_button"
        /**
         * The same instance both encodes in `start` and decodes in `onCreate`, so the two sides
         * agree. Unknown keys are skipped when decoding, null properties are left out when
         * encoding, and absent nullable fields read back as null.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }

        fun start(context: Context, request: RawHtmlPathOpenRequest) {
            context.startActivity(
                Intent(context, RawHtmlPathPreviewActivity::class.java)
                    .putExtra(
                        EXTRA_OPEN_REQUEST,
                        json.encodeToString(RawHtmlPathOpenRequest.serializer(), request)
                    )
                    .apply {
                        // An Activity context starts the preview in its own task. Any other
                        // context, such as the application context, needs
                        // `FLAG_ACTIVITY_NEW_TASK`, which Android requires when starting an
                        // activity from outside an activity.
                        if (context !is Activity) {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    }
            )
        }
    }

    private lateinit var titleBar: TraeTitleBar
    private lateinit var viewModel: RawHtmlPathPreviewViewModel
    private var moreMenu: TraeNativeMenuPopup? = null
    private var shareTarget: HtmlArtifactShareTarget? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra and a thrown decode error both end up null. That path calls `finish` and
        // returns early, so none of the setup below runs and `titleBar` and `viewModel` stay
        // uninitialised for this instance.
        val request = intent.getStringExtra(EXTRA_OPEN_REQUEST)?.let { encoded ->
            runCatching { json.decodeFromString(RawHtmlPathOpenRequest.serializer(), encoded) }.getOrNull()
        } ?: run {
            finish()
            return
        }
        // Computed once and kept here, because the menu checks it for `hasShareTarget` and the
        // `Factory` passes it into the view model.
        shareTarget = request.toShareTargetIfEnabled()
        // `ViewModelProvider` returns the stored instance after a configuration change, so
        // `Factory` only builds the view model the first time; later `onCreate` calls reuse it
        // rather than feeding it the request again.
        viewModel = ViewModelProvider(
            this,
            Factory(request, shareTarget)
        ).get(RawHtmlPathPreviewViewModel::class.java)

        setContentView(R.layout.activity_html_artifact_preview)
        titleBar = findViewById<TraeTitleBar>(R.id.html_artifact_preview_title_bar).apply {
            setMode(TraeTitleBar.Mode.PAGE)
            setLeftAction(TraeTitleBar.Action.BACK)
            setRightAction(TraeTitleBar.Action.MORE)
            // Index 0 is the same right action that `showMoreMenu` later asks for with
            // `getRightActionVisualAnchor(0)`.
            setRightActionContentDescription(0, MORE_ACCESSIBILITY_ID)
            setTitle(request.title)
            setOnLeftActionClickListener { finish() }
            setOnRightActionClickListener { showMoreMenu() }
        }
        findViewById<ComposeView>(R.id.html_artifact_preview_content).apply {
            // Ties disposal of the composition to the destruction of the view tree's lifecycle
            // owner.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                TraeDesignTheme {
                    val state by viewModel.state.collectAsStateWithLifecycle()
                    RawHtmlPathPreviewScreen(
                        state = state,
                        onPageTitleChanged = viewModel::onPageTitleChanged,
                        onSchemeSetupFailed = viewModel::onSchemeSetupFailed,
                        onDocumentRequest = { document -> showDocumentSheet(document, request) }
                    )
                }
            }
        }
        // The title is collected for the whole life of `lifecycleScope`, so it keeps updating even
        // while the activity is stopped.
        lifecycleScope.launch {
            viewModel.title.collect { title -> titleBar.setTitle(title) }
        }
        lifecycleScope.launch {
            // Effects are collected only while the activity is resumed, so a share request is not
            // acted on in the background; `showShareSheet` repeats the resumed check as a second
            // guard.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.effects.collect { effect ->
                    when (effect) {
                        is RawHtmlPathPreviewEffect.ShowShareSheet -> showShareSheet(effect.target)
                    }
                }
            }
        }
        onBackPressedDispatcher.addCallback(this) { finish() }
    }

    override fun onDestroy() {
        moreMenu?.dismiss()
        moreMenu = null
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Flush pending pre-draw listeners once stopped when the transition optimizer is active.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            // Any exception from the dispatch is swallowed so that `onStop` always completes.
            try {
                window.decorView.viewTreeObserver.dispatchOnPreDraw()
            } catch (e: Throwable) {
            }
        }
    }

    private fun showMoreMenu() {
        // The menu state is read from snapshot values at tap time; an open menu does not update if
        // the state changes afterwards.
        val menuState = rawHtmlPathMenuState(
            state = viewModel.state.value,
            retryEnabled = viewModel.retryEnabled.value,
            hasShareTarget = shareTarget != null
        )
        val items = buildList {
            add(
                TraeNativeMenuItem(
                    id = "raw_html_reload",
                    title = TraeUiText.Resource(Res.string.trae_artifact_preview_reload),
                    icon = TraeNativeMenuIcon(
                        drawable = UiRes.drawable.trae_cmp_native_reload,
                        iosAssetName = "trae_cmp_native_reload"
                    ),
                    enabled = menuState.reloadEnabled
                ) {
                    viewModel.onAction(RawHtmlPathPreviewAction.Reload)
                }
            )
            // Reload is always listed, though it may be disabled, while Share is added only when
            // `menuState.shareVisible` is true; the menu therefore has one or two items.
            if (menuState.shareVisible) {
                add(
                    TraeNativeMenuItem(
                        id = "raw_html_share",
                        title = TraeUiText.Resource(Res.string.trae_html_artifact_share_text),
                        icon = TraeNativeMenuIcon(
                            drawable = UiRes.drawable.trae_cmp_native_share,
                            iosAssetName = "trae_cmp_native_share"
                        ),
                        enabled = menuState.shareEnabled
                    ) {
                        viewModel.onAction(RawHtmlPathPreviewAction.Share)
                    }
                )
            }
        }
        // Without an anchor view nothing is shown, and `MoreMenuPresented` is not sent either.
        val anchor = titleBar.getRightActionVisualAnchor(0) ?: return
        // Dismisses any earlier popup first, so repeated taps leave at most one menu open.
        moreMenu?.dismiss()
        moreMenu = TraeNativeMenuPopup(
            anchor = anchor,
            menu = TraeNativeMenu(listOf(TraeNativeMenuSection(items))),
            menuWidth = 193.dp,
            itemHeight = 48.dp,
            verticalPadding = 8.dp,
            shadowPadding = TraeContextMenuShadowPadding(12.dp, 12.dp, 12.dp, 12.dp)
        ).also(TraeNativeMenuPopup::showOverlappingTopEnd)
        // Sent only after the popup has been created and shown.
        viewModel.onAction(RawHtmlPathPreviewAction.MoreMenuPresented)
    }

    private fun showShareSheet(target: HtmlArtifactShareTarget) {
        // The share sheet is shown only when three checks pass: the activity is resumed, the
        // fragment manager can commit, and no sheet with this tag exists yet.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        if (!supportFragmentManager.canCommitSafely()) {
            return
        }
        // The tag lookup stops a repeated Share effect from stacking a second bottom sheet on top
        // of the first.
        if (supportFragmentManager.findFragmentByTag("HtmlArtifactShareBottomSheet") != null) {
            return
        }
        HtmlArtifactShareBottomSheetFragment.newInstance(target).showSafely(
            supportFragmentManager,
            "HtmlArtifactShareBottomSheet"
        )
    }

    private fun showDocumentSheet(
        request: HtmlPreviewDocumentRequest,
        rawPathRequest: RawHtmlPathOpenRequest
    ) {
        // Uses the same three guards as `showShareSheet`, but under its own tag, so a document
        // sheet and a share sheet do not block each other.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        if (!supportFragmentManager.canCommitSafely()) {
            return
        }
        if (supportFragmentManager.findFragmentByTag("HtmlPreviewDocumentBottomSheet") != null) {
            return
        }
        HtmlPreviewDocumentBottomSheet.newInstance(request, rawPathRequest).showSafely(
            supportFragmentManager,
            "HtmlPreviewDocumentBottomSheet"
        )
    }

    /**
     * Carries the decoded request and the share target into the view model, and builds the tracker
     * that the view model receives.
     */
    private class Factory(
        private val request: RawHtmlPathOpenRequest,
        private val shareTarget: HtmlArtifactShareTarget?
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // `create` ignores `modelClass` and always builds a `RawHtmlPathPreviewViewModel`; the
            // unchecked cast holds because `onCreate` asks only for that class. The artifact id
            // works as follows: messageId "m1" with no share target and path "a/b.html" gives
            // "m1_a/b.html", while a blank messageId of "  " falls through to "a/b.html".
            @Suppress("UNCHECKED_CAST")
            return RawHtmlPathPreviewViewModel(
                request = request,
                repository = AndroidRawHtmlPathRepositoryProvider.repository,
                shareTarget = shareTarget,
                tracker = ArtifactPreviewTracker(
                    // "<messageId>_<path>" when a message id is present, otherwise just the path
                    artifactId = request.messageId
                        ?.takeIf { it.isNotBlank() }
                        ?.let { messageId -> "${messageId}_${shareTarget?.artifactPath ?: request.path}" }
                        ?: request.path,
                    artifactType = "html",
                    entry = request.entry,
                    previewSource = "raw_path",
                    fromPage = request.entry
                )
            ) as T
        }
    }
}
