/*
 * Full-screen image viewer. It decodes a JSON open request from its intent, builds a view model
 * from that request, and shows a Compose screen under a native title bar. The view model's state
 * flow drives both the Compose content and the title bar: its visibility, title, subtitle and
 * whether the save button is enabled. Its effect flow, collected only while the activity is
 * resumed, starts saves to the media library. A save result that arrives after the activity has
 * left the resumed state is kept and shown from onResume. The companion object serializes requests
 * for launch; for local URIs it imports them first in the caller's lifecycle scope, cancelling any
 * earlier import for the same owner.
 */
package com.bytedance.trae.kmp.artifacts.image

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer
import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.artifacts.artifact.AndroidArtifactRepositoryProvider
import com.bytedance.trae.kmp.artifacts.tracking.ArtifactPreviewTracker
import com.bytedance.trae.kmp.host.KmpMediaLibrarySaveResult
import com.bytedance.trae.kmp.ui.theme.TraeDesignTheme
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

class ImagePreviewActivity : TraeCommonAppCompatActivity() {

    private lateinit var titleBar: TraeTitleBar
    private lateinit var previewViewModel: ImagePreviewViewModel
    /**
     * Holds a save result that arrived while the activity was not resumed; completeSave clears it
     * when onResume delivers it.
     */
    private var pendingSaveResult: KmpMediaLibrarySaveResult? = null
    /**
     * Set from the start of a save until completeSave runs. It makes both saveImage overloads
     * ignore new requests and keeps the save button disabled in the state collector.
     */
    private var isSaving = false
    /**
     * Compose state, so the screen recomposes when the insets listener updates it; it holds the
     * status bar height plus the title bar height, in dp.
     */
    private var chromeContentTopPadding by mutableStateOf(0.dp)

    override fun getDecorViewBackgroundColor(): Int {
        return getColor(com.bytedance.trae.common_ui.R.color.trae_special_black)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra and JSON that fails to decode both give null here, because runCatching
        // swallows the decode error, so the activity finishes instead of crashing.
        val request = intent.getStringExtra(EXTRA_OPEN_REQUEST)
            ?.let { encoded -> runCatching { json.decodeFromString<ImagePreviewOpenRequest>(encoded) }.getOrNull() }
        if (request == null) {
            finish()
            return
        }
        if (request.items.isEmpty()) {
            finish()
            return
        }
        // ViewModelProvider returns the existing view model after a configuration change, so the
        // factory and this request are only used the first time.
        previewViewModel = ViewModelProvider(
            this,
            ImagePreviewViewModelFactory(request),
        )[ImagePreviewViewModel::class.java]
        setContentView(R.layout.activity_image_preview)
        titleBar = findViewById(R.id.image_preview_title_bar)
        // Sets the header from the request before any state is collected; an out-of-range index
        // gives a blank title through getOrNull.
        titleBar.showMediaPreviewHeader(
            title = titleFor(request.items.getOrNull(request.safeInitialIndex)),
            subtitle = generatedByAiSubtitle(request),
        )
        titleBar.setOnLeftActionClickListener { closePreview() }
        titleBar.setOnRightActionClickListener { saveImage() }
        // Must come after titleBar is assigned, because the insets listener changes titleBar's
        // layout params.
        applyPreviewInsets()
        val content: ComposeView = findViewById(R.id.image_preview_content)
        content.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        content.setContent {
            TraeDesignTheme {
                val state by previewViewModel.state.collectAsStateWithLifecycle()
                ImagePreviewScreen(
                    state,
                    previewViewModel::onAction,
                    this@ImagePreviewActivity::closePreview,
                    topInset = chromeContentTopPadding,
                )
            }
        }

        // This collector is not tied to a lifecycle state and runs until the lifecycle scope is
        // cancelled, so the title bar keeps following state while the activity is stopped.
        lifecycleScope.launch {
            previewViewModel.state.collect { state ->
                titleBar.visibility = if (state.chromeVisible) View.VISIBLE else View.GONE
                titleBar.showMediaPreviewHeader(
                    title = titleFor(state.currentItem?.item),
                    subtitle = generatedByAiSubtitle(state),
                )
                // Action 0 is enabled only when the current item is Ready and no save is running.
                titleBar.setRightActionEnabled(
                    0,
                    state.currentItem?.status is ImagePreviewItemStatus.Ready && !isSaving,
                )
            }
        }
        // Effects are collected only while RESUMED; collection stops on pause and starts again on
        // each resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                previewViewModel.effects.collect { effect ->
                    when (effect) {
                        is ImagePreviewEffect.SaveToMediaLibrary -> saveImage(effect.request)
                    }
                }
            }
        }
        // Back presses go through closePreview so the view model's close runs before finish, just
        // like the left action and the Compose close callback.
        onBackPressedDispatcher.addCallback(this) {
            closePreview()
        }
    }

    private fun applyPreviewInsets() {
        val contentRoot = findViewById<View>(android.R.id.content)
        val titleBarHeight = resources.getDimensionPixelSize(com.bytedance.trae.common_ui.R.dimen.trae_title_bar_page_height)
        // Clears root padding, because the title bar margin and the Compose top inset handle the
        // status bar instead.
        contentRoot.setPadding(0, 0, 0, 0)
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(contentRoot) { _, insets ->
            val statusTopInset = insets.getInsets(
                androidx.core.view.WindowInsetsCompat.Type.statusBars(),
            ).top
            (titleBar.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = statusTopInset
                titleBar.layoutParams = this
            }
            // For example, a 72 px status inset plus a 132 px title bar at density 3 gives 204 / 3
            // = 68 dp.
            chromeContentTopPadding = ((statusTopInset + titleBarHeight) / resources.displayMetrics.density).dp
            // Returning CONSUMED stops these insets from being dispatched further down the content
            // views.
            androidx.core.view.WindowInsetsCompat.CONSUMED
        }
        // Asks for a fresh insets pass so the listener runs even if insets were dispatched before
        // it was set.
        androidx.core.view.ViewCompat.requestApplyInsets(contentRoot)
    }

    private fun titleFor(item: ImagePreviewItem?): String {
        // A null item, a null name or a blank name all give an empty title.
        return item?.displayName?.takeIf { it.isNotBlank() } ?: ""
    }

    /**
     * Used for the first header, before any state has been collected; the overload below reads the
     * same flag from live state.
     */
    private fun generatedByAiSubtitle(request: ImagePreviewOpenRequest): String? {
        return if (request.showGeneratedByAi) {
            getString(R.string.trae_image_preview_generated_by_ai)
        } else {
            null
        }
    }

    private fun generatedByAiSubtitle(state: ImagePreviewUiState): String? {
        return if (state.showGeneratedByAi) {
            getString(R.string.trae_image_preview_generated_by_ai)
        } else {
            null
        }
    }

    private fun closePreview() {
        previewViewModel.close()
        finish()
    }

    override fun onResume() {
        super.onResume()
        pendingSaveResult?.let(::completeSave)
    }

    /**
     * Only forwards SaveCurrent to the view model; the save itself runs in the overload below when
     * a SaveToMediaLibrary effect arrives.
     */
    private fun saveImage() {
        if (isSaving) {
            return
        }
        previewViewModel.onAction(ImagePreviewAction.SaveCurrent)
    }

    private fun saveImage(request: ImagePreviewSaveRequest) {
        if (isSaving) {
            return
        }
        // The flag and the disabled button are set at once, before the coroutine starts, so a
        // second effect or tap in the meantime is ignored.
        isSaving = true
        titleBar.setRightActionEnabled(0, false)
        lifecycleScope.launch {
            // Cancellation is rethrown so the coroutine ends normally on destroy; any other error
            // becomes a failed result carrying its message.
            val result = try {
                saveImagePreviewToMediaLibrary(request)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                KmpMediaLibrarySaveResult(
                    isSuccess = false,
                    errorMessage = throwable.message,
                )
            }
            // If the activity left RESUMED during the save, the result is kept; isSaving stays
            // true, so saves stay blocked until onResume delivers it.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                pendingSaveResult = result
                return@launch
            }
            completeSave(result)
        }
    }

    private fun completeSave(result: KmpMediaLibrarySaveResult) {
        pendingSaveResult = null
        isSaving = false
        // Re-enables the button from current state directly, because the state collector last ran
        // while isSaving was still true.
        val currentReady = previewViewModel.state.value.currentItem?.status is ImagePreviewItemStatus.Ready
        titleBar.setRightActionEnabled(0, currentReady)
        val messageRes = if (result.isSuccess) {
            com.bytedance.trae.multilanguage.R.string.trae_doc_preview_download_success
        } else {
            com.bytedance.trae.multilanguage.R.string.trae_doc_preview_download_failed
        }
        CustomToast.showShort(this, getString(messageRes))
    }

    /**
     * Ignores modelClass and always builds ImagePreviewViewModel, casting it to T without a check.
     */
    private class ImagePreviewViewModelFactory(
        private val request: ImagePreviewOpenRequest,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The prepare lambda's own request parameter hides the factory's request; prepare and
            // the cache sample both go to the shared repository.
            return ImagePreviewViewModel(
                request = request,
                prepare = { request ->
                    AndroidArtifactRepositoryProvider.repository.prepare(request)
                },
                tracker = ArtifactPreviewTracker(
                    artifactId = null,
                    artifactType = "image",
                    fromPage = request.fromPage,
                ),
                takeCacheStatsSample = AndroidArtifactRepositoryProvider.repository::takeCacheStatsSample,
            ) as T
        }
    }

    companion object {
        private const val EXTRA_OPEN_REQUEST = "image_preview_open_request"
        /**
         * Maps each caller's lifecycle owner to its pending import job. Keys are weak, and all
         * access is synchronized, since completion handlers may run on another thread.
         */
        private val localUriOpenJobs = WeakHashMap<LifecycleOwner, Job>()
        /**
         * Ignoring unknown keys lets decoding accept JSON with fields this request type does not
         * declare.
         */
        private val json = Json {
            ignoreUnknownKeys = true
        }

        /**
         * Returns false without starting anything when there are no items; otherwise the request
         * travels as a JSON string extra.
         */
        fun start(context: Context, request: ImagePreviewOpenRequest): Boolean {
            if (request.items.isEmpty()) {
                return false
            }
            context.startActivity(
                Intent(context, ImagePreviewActivity::class.java)
                    .putExtra(EXTRA_OPEN_REQUEST, json.encodeToString(request)),
            )
            return true
        }

        fun startLocalUris(
            context: Context,
            localUris: List<String>,
            currentIndex: Int,
            displayNames: List<String?>,
        ): Boolean {
            if (localUris.isEmpty()) {
                return false
            }
            // With no lifecycle owner, items are built straight from the URIs with no import;
            // content descriptions count from 1, so index 0 gives cmp_image_preview_item_1.
            val lifecycleOwner = context.findLifecycleOwner()
            if (lifecycleOwner == null) {
                return start(
                    context = context,
                    request = localUriRequest(
                        items = localUris.mapIndexed { index, localUri ->
                            imagePreviewLocalUriItem(
                                localUri,
                                displayNames.getOrNull(index),
                                contentDescription = "cmp_image_preview_item_${index + 1}",
                            )
                        },
                        currentIndex = currentIndex,
                    ),
                )
            }
            // Cancels the earlier import for this owner, so only the latest call opens the
            // preview.
            synchronized(localUriOpenJobs) {
                localUriOpenJobs.remove(lifecycleOwner)?.cancel()
            }
            lateinit var importAndOpenJob: Job
            // The job runs in the owner's lifecycle scope, so it is cancelled if the owner is
            // destroyed; start's Boolean result is not used here.
            val job = lifecycleOwner.lifecycleScope.launch {
                val items = AndroidImagePreviewLocalUriImporter.import(
                    context = context,
                    sources = localUris,
                    displayNames = displayNames,
                )
                start(
                    context = context,
                    request = localUriRequest(
                        items = items,
                        currentIndex = currentIndex,
                    ),
                )
            }
            importAndOpenJob = job
            synchronized(localUriOpenJobs) {
                localUriOpenJobs[lifecycleOwner] = importAndOpenJob
            }
            // Removes the entry only if it still maps to this job; a newer call may already have
            // stored its own job under the same owner.
            importAndOpenJob.invokeOnCompletion {
                synchronized(localUriOpenJobs) {
                    if (localUriOpenJobs[lifecycleOwner] === importAndOpenJob) {
                        localUriOpenJobs.remove(lifecycleOwner)
                    }
                }
            }
            // True means the import was scheduled, not that the preview has opened.
            return true
        }

        internal fun localUriRequest(
            items: List<ImagePreviewItem>,
            currentIndex: Int,
        ): ImagePreviewOpenRequest {
            // Only items and currentIndex vary; every other argument is fixed for local URI opens.
            return imagePreviewOpenRequest(
                items,
                currentIndex,
                "",
                null,
                "",
                "",
                false,
                "local_uri",
                "conversation",
            )
        }

        /**
         * Walks the baseContext chain until it finds a LifecycleOwner. It stops if a wrapper's
         * baseContext is itself, and the final cast covers a context that is not a wrapper.
         */
        private fun Context.findLifecycleOwner(): LifecycleOwner? {
            var current: Context = this
            while (current is ContextWrapper) {
                if (current is LifecycleOwner) {
                    return current
                }
                val next = current.baseContext
                if (next === current) {
                    break
                }
                current = next
            }
            return current as? LifecycleOwner
        }
    }

    @Insert(value = "onStop", mayCreateSuper = true)
    @TargetClass(value = "android.app.Activity", scope = Scope.LEAF)
    override fun onStop() {
        super.onStop()
        // The manual dispatch runs only when the optimizer has a context, and because errors are
        // swallowed, onStop always completes after super.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            // 手动分发 onPreDraw，忽略其中抛出的异常
            try {
                window.decorView.viewTreeObserver.dispatchOnPreDraw()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * False, to match the black decor background set above.
     */
    override val isLightStatusBar = false

}
