/*
 * Drives an image preview pager: it keeps per-page UI state in a StateFlow, prepares each page's
 * image through the injected prepare function, and sends one-off effects such as save requests
 * through a buffered channel. Selecting a page prepares that page and its two neighbours, each in
 * its own coroutine stored by index, so a page already being prepared is not started again and
 * reload can cancel its job. A finished job moves its page to Ready, which holds a lease, or to
 * Failed, and any earlier Ready lease for that page is released first. close cancels all jobs,
 * releases the remaining leases and makes later actions and save requests do nothing.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheStatsSample
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageFormat
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareResult
import com.bytedance.trae.kmp.artifacts.artifact.PreparedArtifact
import com.bytedance.trae.kmp.artifacts.tracking.ArtifactPreviewTracker
import com.bytedance.trae.kmp.artifacts.tracking.sampleArtifactCacheStatsOrNull

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ImagePreviewViewModel(
    val request: ImagePreviewOpenRequest,
    private val prepare: suspend (ArtifactPrepareRequest) -> ArtifactPrepareResult,
    private val tracker: ArtifactPreviewTracker? = null,
    private val takeCacheStatsSample: suspend () -> ArtifactCacheStatsSample? = { null },
) : ViewModel() {
    // prepareIfNeeded only starts work for pages whose status is Preparing, so the status each
    // item starts with decides which pages load on open.
    private val _state = MutableStateFlow(
        ImagePreviewUiState(
            items = request.items.map { ImagePreviewItemState(it) },
            currentIndex = request.safeInitialIndex,
            showGeneratedByAi = request.showGeneratedByAi,
        ),
    )
    val state: StateFlow<ImagePreviewUiState> = _state.asStateFlow()

    // BUFFERED lets onAction's non-suspending trySend hand over an effect even when no collector
    // is waiting at that moment.
    private val effectsChannel = Channel<ImagePreviewEffect>(Channel.BUFFERED)
    val effects: Flow<ImagePreviewEffect> = effectsChannel.receiveAsFlow()

    // Maps a page index to its prepare job; prepareIfNeeded reads it to skip pages already in
    // progress, and reload and close cancel through it.
    private val jobs = mutableMapOf<Int, Job>()
    private var closed = false

    init {
        prepareAround(request.safeInitialIndex)
    }

    fun onAction(action: ImagePreviewAction) {
        if (closed) return
        when (action) {
            is ImagePreviewAction.SelectPage -> selectPage(action.index)
            is ImagePreviewAction.ImageLoadFailed -> markFailed(action.index, message = null)
            // Both go through selectPage's clamp, so PreviousPage on page 0 asks for -1, clamps to
            // 0, matches currentIndex and does nothing.
            ImagePreviewAction.PreviousPage -> selectPage(state.value.currentIndex - 1)
            ImagePreviewAction.NextPage -> selectPage(state.value.currentIndex + 1)
            ImagePreviewAction.ToggleChrome -> _state.update {
                it.copy(chromeVisible = !it.chromeVisible)
            }
            ImagePreviewAction.ReloadCurrent -> reload(state.value.currentIndex)
            ImagePreviewAction.SaveCurrent -> currentSaveRequest()?.let {
                effectsChannel.trySend(ImagePreviewEffect.SaveToMediaLibrary(it))
            }
        }
    }

    fun currentSaveRequest(): ImagePreviewSaveRequest? {
        if (closed) return null
        val current = state.value.currentItem ?: return null
        val ready = current.status as? ImagePreviewItemStatus.Ready ?: return null
        // SVG pages are saved as PNG: the extension is cut off and ".png" added, so "chart.svg"
        // becomes "chart.png", while a name with no dot is replaced whole by a fallback built from
        // the one-based index.
        val isSvg = ready.imageFormat == ArtifactImageFormat.Svg
        return ImagePreviewSaveRequest(
            localUri = ready.localUri,
            displayName = if (isSvg) {
                "${
                    (current.item.displayName ?: fallbackFileName(state.value.currentIndex))
                        .substringBeforeLast('.', missingDelimiterValue = "trae_image_${state.value.currentIndex + 1}")
                }.png"
            } else {
                current.item.displayName ?: fallbackFileName(state.value.currentIndex)
            },
            mimeType = if (isSvg) "image/png" else current.item.mimeType ?: DEFAULT_IMAGE_MIME_TYPE,
            imageFormat = ready.imageFormat,
        )
    }

    // Jobs are cancelled before leases are released, and the closed flag makes a second call,
    // including the one from onCleared, a no-op.
    fun close() {
        if (closed) return
        closed = true
        jobs.values.forEach { it.cancel() }
        jobs.clear()
        state.value.items.forEach { item ->
            (item.status as? ImagePreviewItemStatus.Ready)?.lease?.release()
        }
    }

    override fun onCleared() {
        close()
    }

    private fun selectPage(index: Int) {
        // With 5 items, index 7 clamps to 4; for an empty list the upper bound is raised from -1
        // to 0 so coerceIn gets a valid range instead of throwing.
        val clamped = index.coerceIn(0, (state.value.items.size - 1).coerceAtLeast(0))
        if (clamped == state.value.currentIndex) return
        _state.update { it.copy(currentIndex = clamped) }
        prepareAround(clamped)
    }

    // The page is reset to Preparing and its old lease released before the new job starts, so the
    // UI shows loading and the old file is no longer held.
    private fun reload(index: Int) {
        if (index !in state.value.items.indices) return
        jobs.remove(index)?.cancel()
        releaseReadyLease(index)
        updateStatus(index, ImagePreviewItemStatus.Preparing)
        prepareIndex(index)
    }

    // The current page comes first, then the previous and next pages; out-of-range neighbours are
    // dropped, so page 0 prepares only 0 and 1.
    private fun prepareAround(index: Int) {
        listOf(index, index - 1, index + 1)
            .filter { it in state.value.items.indices }
            .forEach(::prepareIfNeeded)
    }

    private fun prepareIfNeeded(index: Int) {
        val item = state.value.items.getOrNull(index) ?: return
        if (item.status !is ImagePreviewItemStatus.Preparing) return
        if (jobs[index]?.isActive == true) return
        prepareIndex(index)
    }

    // CancellationException is rethrown so cancel() from reload or close ends the job instead of
    // marking the page failed; any other throwable becomes a Failed result with its message or a
    // default text.
    private fun prepareIndex(index: Int) {
        jobs[index] = viewModelScope.launch {
            val item = state.value.items.getOrNull(index)?.item ?: return@launch
            val result = try {
                prepare(imagePreviewPrepareRequest(item, request.context))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                ArtifactPrepareResult.Failed(e.message ?: "image preparation failed")
            }

            when (result) {
                is ArtifactPrepareResult.Failed -> {
                    // Only the page currently shown is reported to the tracker.
                    if (index == state.value.currentIndex) {
                        tracker?.trackResult(
                            ArtifactPreviewTracker.ResultAction.PreviewLoad,
                            ArtifactPreviewTracker.ResultStatus.Fail,
                            "preview_load_failed",
                            result.cacheAccess,
                            sampleArtifactCacheStatsOrNull(takeCacheStatsSample),
                        )
                    }
                    markFailed(index, result.message)
                }
                is ArtifactPrepareResult.Ready -> {
                    // currentIndex is read when the job finishes, so a page that completes while
                    // the user is on another page is not reported.
                    if (index == state.value.currentIndex && tracker != null) {
                        tracker.trackResult(
                            action = ArtifactPreviewTracker.ResultAction.PreviewLoad,
                            resultStatus = ArtifactPreviewTracker.ResultStatus.Success,
                            cacheAccess = result.cacheAccess,
                            cacheStats = sampleArtifactCacheStatsOrNull(takeCacheStatsSample),
                        )
                    }
                    // LocalFile is the only artifact kind handled here.
                    when (val artifact = result.artifact) {
                        is PreparedArtifact.LocalFile -> markReady(
                            index = index,
                            artifact = artifact,
                        )
                    }
                }
            }
        }
    }

    // The lease of any earlier Ready status for this index is released before the new Ready status
    // replaces it.
    private fun markReady(index: Int, artifact: PreparedArtifact.LocalFile) {
        releaseReadyLease(index)
        updateStatus(
            index = index,
            status = ImagePreviewItemStatus.Ready(
                localUri = artifact.localUri,
                lease = artifact.lease,
                imageFormat = artifact.imageFormat,
            ),
        )
    }

    private fun markFailed(index: Int, message: String?) {
        releaseReadyLease(index)
        updateStatus(
            index = index,
            status = ImagePreviewItemStatus.Failed(message),
        )
    }

    private fun releaseReadyLease(index: Int) {
        (state.value.items.getOrNull(index)?.status as? ImagePreviewItemStatus.Ready)
            ?.lease
            ?.release()
    }

    // The copy happens inside update, so concurrent status changes to other pages are kept; an
    // index outside the list leaves the state as it was.
    private fun updateStatus(index: Int, status: ImagePreviewItemStatus) {
        _state.update { current ->
            if (index !in current.items.indices) return@update current
            current.copy(
                items = current.items.mapIndexed { itemIndex, item ->
                    if (itemIndex == index) item.copy(status = status) else item
                },
            )
        }
    }

    // The number is one-based: index 0 gives a name ending in "_1.jpg".
    private fun fallbackFileName(index: Int): String = "trae_image_${index + 1}.jpg"

    private companion object {
        // Used when an item to be saved has no MIME type of its own.
        const val DEFAULT_IMAGE_MIME_TYPE = "image/jpeg"
    }
}
