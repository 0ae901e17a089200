/*
 * Shows a full-screen image viewer for one list item at a time and sends taps, swipes, reloads and
 * load failures out as action callbacks rather than changing its own list state.
 * ImagePreviewScreen owns a drag-down-to-dismiss offset that moves and shrinks everything inside
 * it, and hands the current item to ImagePreviewPage, which picks a loading, failure or ready view
 * from the item's status. ImagePreviewReady keeps per-page zoom, pan and horizontal swipe state,
 * draws the current page plus at most one neighbour side by side, and calls the page-change
 * callbacks only after its settle animation finishes. Image pixel sizes reported by the loader
 * feed fittedImageSize, whose result is passed to the double-tap and pinch transforms.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.bytedance.kmp.image.options.ImageLoadListener
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_image_load_failed_icon
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_reload
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_image_preview_error
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_image_preview_loading
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.painterResource

/**
 * Root viewer: drag-to-dismiss is installed only when onClose is non-null, the state supplies
 * items, index and chrome visibility, and every user intent leaves as an ImagePreviewAction passed
 * to onAction.
 */
@Composable
fun ImagePreviewScreen(
    state: ImagePreviewUiState,
    onAction: (ImagePreviewAction) -> Unit,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    topInset: Dp = 0.dp,
    applyStatusBarInsets: Boolean = false,
) {
    // Vertical offset of the content in pixels, positive downwards; the gesture loop, the reset
    // animation and the offset and scale modifiers below all read or write this one value.
    var verticalDismissOffsetPx by remember { mutableFloatStateOf(0f) }
    // Stored so a new touch can cancel a running spring-back and continue from the offset where
    // the animation stopped.
    var dismissResetAnimationJob by remember { mutableStateOf<Job?>(null) }
    val dismissAnimationScope = rememberCoroutineScope()
    // The pointerInput block below is keyed only on the two thresholds, so it reads onClose
    // through this updated state to call the latest lambda without restarting the gesture
    // coroutine.
    val latestOnClose by rememberUpdatedState(onClose)
    val density = LocalDensity.current
    val dismissDistancePx = with(density) { ImagePreviewDismissDistance.toPx() }
    val dismissScaleDistancePx = with(density) { ImagePreviewDismissScaleDistance.toPx() }
    val dismissVelocityThresholdPx = with(density) { ImagePreviewDismissVelocityThreshold.toPx() }
    // Only downward drags shrink the content, because an upward (negative) offset clamps to
    // progress 0. Example at density 2: an offset of 300px over the 600px scale distance gives
    // progress 0.5 and dismissScale 1 - 0.5 * 0.2 = 0.9; at 300dp or more the scale stays at 0.8.
    val dismissProgress = (verticalDismissOffsetPx / dismissScaleDistancePx).coerceIn(0f, 1f)
    val dismissScale = 1f - dismissProgress * ImagePreviewDismissScaleReduction
    // Top insets are applied only while the chrome is visible, so hiding the chrome lets the image
    // use the space under the status bar and the topInset.
    val contentModifier =
        if (state.chromeVisible) {
            Modifier
                .then(
                    if (applyStatusBarInsets) {
                        Modifier.windowInsetsPadding(
                            WindowInsets.safeDrawing.only(
                                WindowInsetsSides.Top,
                            ),
                        )
                    } else {
                        Modifier
                    },
                )
                .padding(top = topInset)
        } else {
            Modifier
        }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(TraeTheme.colors.specialBlack)
            .then(
                if (onClose != null) {
                    // Restarted when the density-derived thresholds change; the loop runs once per
                    // gesture and consumes changes only after deciding the drag is vertical.
                    Modifier.pointerInput(dismissDistancePx, dismissVelocityThresholdPx) {
                        awaitEachGesture {
                            // requireUnconsumed = false lets a dismiss gesture begin even when
                            // another handler already consumed the down event.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            // Cancelling freezes verticalDismissOffsetPx at whatever value the
                            // reset animation last wrote.
                            dismissResetAnimationJob?.cancel()
                            val velocityTracker = VelocityTracker()
                            velocityTracker.addPosition(down.uptimeMillis, down.position)
                            var isDragging = false
                            do {
                                val event = awaitPointerEvent()
                                // Only the first finger is followed; if its change is absent from
                                // an event, the loop ends as if the finger lifted.
                                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                                // Multi-touch and gestures already handled by the page are left alone.
                                if (event.changes.size > 1 || (!isDragging && change.isConsumed)) break
                                velocityTracker.addPosition(change.uptimeMillis, change.position)
                                val delta = change.positionChange()
                                // The direction locks on the first move where the vertical delta
                                // is larger than the horizontal one; after that every vertical
                                // delta is added, upward ones included, and horizontal movement is
                                // ignored.
                                if (isDragging || abs(delta.y) > abs(delta.x)) {
                                    isDragging = true
                                    verticalDismissOffsetPx += delta.y
                                    // Consumed so handlers that look at this change later treat it
                                    // as already used.
                                    change.consume()
                                }
                            } while (change.pressed)
                            // A gesture that never became vertical leaves a resting offset
                            // untouched, and an interrupted reset runs again from where it stopped.
                            if (!isDragging && verticalDismissOffsetPx == 0f) return@awaitEachGesture
                            // An interrupted reset resumed without dragging uses velocity 0, so
                            // only the distance test can close the viewer.
                            val velocityY = if (isDragging) velocityTracker.calculateVelocity().y else 0f
                            // Either condition closes: at density 2, a 250px drag passes the 240px
                            // distance, and a downward flick faster than 1600 px/s closes even
                            // after a short drag. Both tests need positive values, so an upward
                            // drag or flick never closes and only springs back.
                            if (verticalDismissOffsetPx > dismissDistancePx ||
                                velocityY > dismissVelocityThresholdPx
                            ) {
                                latestOnClose?.invoke()
                            } else {
                                // The start value is captured so the animation begins where the
                                // finger left the content; each frame writes back into
                                // verticalDismissOffsetPx, and the stored job lets the next touch
                                // stop it.
                                val startOffsetY = verticalDismissOffsetPx
                                dismissResetAnimationJob = dismissAnimationScope.launch {
                                    Animatable(startOffsetY).animateTo(
                                        0f,
                                        tween(ImagePreviewDismissResetDurationMs),
                                    ) {
                                        verticalDismissOffsetPx = value
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Modifier
                },
            )
            .testTag("cmp_image_preview_root"),
        contentAlignment = Alignment.TopStart,
    ) {
        // This inner box carries the dismiss offset and scale, so the page and the page counter
        // move and shrink together while the black background behind them stays still.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset {
                    // Read inside the offset lambda, so changing the drag offset repositions the
                    // box in layout without recomposing its content; the float offset is rounded
                    // to whole pixels.
                    IntOffset(
                        x = 0,
                        y = verticalDismissOffsetPx.roundToInt(),
                    )
                }
                .graphicsLayer {
                    scaleX = dismissScale
                    scaleY = dismissScale
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // A missing current item shows the failure view, whose reload button asks for the
            // current item again.
            val currentItem = state.currentItem
            if (currentItem == null) {
                ImagePreviewFailure(
                    onReload = { onAction(ImagePreviewAction.ReloadCurrent) },
                )
            } else {
                ImagePreviewPage(
                    items = state.items,
                    currentIndex = state.currentIndex,
                    onToggleChrome = { onAction(ImagePreviewAction.ToggleChrome) },
                    onImageLoadFailed = { failedIndex ->
                        onAction(ImagePreviewAction.ImageLoadFailed(failedIndex))
                    },
                    onReload = { onAction(ImagePreviewAction.ReloadCurrent) },
                    onPreviousPage = { onAction(ImagePreviewAction.PreviousPage) },
                    onNextPage = { onAction(ImagePreviewAction.NextPage) },
                    modifier = Modifier
                        .fillMaxSize()
                        .then(contentModifier),
                )
            }

            // The counter is 1-based, so index 2 of 5 items reads "3 / 5"; it is hidden for a
            // single image or while the chrome is hidden.
            if (state.chromeVisible && state.items.size > 1) {
                Text(
                    text = "${state.currentIndex + 1} / ${state.items.size}",
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = ImagePreviewFooterBottomPadding)
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            TraeTheme.colors.specialBlack.copy(alpha = 0.4f),
                        )
                        .padding(
                            horizontal = 12.dp,
                            vertical = 6.dp,
                        )
                        .testTag(
                            "cmp_image_preview_page_${state.currentIndex + 1}_${state.items.size}",
                        ),
                    color = TraeTheme.colors.specialWhite,
                    style = TraeTheme.typography.footnote,
                )
            }
        }
    }
}

/**
 * Returns the size an image takes when scaled to fit inside the viewport with its aspect ratio
 * kept, using the smaller of the two axis ratios. Example: a 2000x1000 image in a 1080x1920
 * viewport gives scale min(0.54, 1.92) = 0.54 and a size of 1080x540. If any dimension is zero or
 * negative, such as before the image size is known, the viewport itself is returned. toInt
 * truncates, so a side can come out one pixel short.
 */
private fun fittedImageSize(image: androidx.compose.ui.unit.IntSize, viewport: androidx.compose.ui.unit.IntSize): androidx.compose.ui.unit.IntSize {
    if (image.width <= 0 || image.height <= 0 || viewport.width <= 0 || viewport.height <= 0) return viewport
    val scale = minOf(
        viewport.width / image.width.toFloat(),
        viewport.height / image.height.toFloat(),
    )
    return androidx.compose.ui.unit.IntSize(
        width = (image.width * scale).toInt(),
        height = (image.height * scale).toInt(),
    )
}

/**
 * Chooses the view for the current item by its status; only the Ready case gets gestures and
 * neighbour pages.
 */
@Composable
private fun ImagePreviewPage(
    items: List<ImagePreviewItemState>,
    currentIndex: Int,
    onToggleChrome: () -> Unit,
    onImageLoadFailed: (pageIndex: Int) -> Unit,
    onReload: () -> Unit,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // getOrNull means an index outside items shows the failure view instead of throwing.
    val currentItem = items.getOrNull(currentIndex)
    if (currentItem == null) {
        ImagePreviewFailure(
            onReload = onReload,
            modifier = modifier,
        )
        return
    }

    when (val status = currentItem.status) {
        ImagePreviewItemStatus.Preparing -> ImagePreviewLoading(
            modifier = modifier,
        )
        is ImagePreviewItemStatus.Failed -> ImagePreviewFailure(
            onReload = onReload,
            modifier = modifier,
        )
        is ImagePreviewItemStatus.Ready -> {
            // A neighbour is null at either end of the list, and that null is what blocks swiping
            // past the first or last page.
            ImagePreviewReady(
                item = currentItem,
                ready = status,
                currentIndex = currentIndex,
                previousItem = items.getOrNull(currentIndex - 1),
                nextItem = items.getOrNull(currentIndex + 1),
                onToggleChrome = onToggleChrome,
                onImageLoadFailed = onImageLoadFailed,
                onPreviousPage = onPreviousPage,
                onNextPage = onNextPage,
                modifier = modifier,
            )
        }
    }
}

/**
 * Shows a ready page with double-tap and pinch zoom, tap to toggle the chrome, and horizontal
 * swiping between pages. Three pointer handlers share gestureState: taps, a horizontal drag that
 * pans until the image edge is reached and then pages, and a transform handler for multi-touch or
 * zoomed input. Drag offsets are drawn directly, then handed to settlePageOffset, which animates
 * to a page edge or back to 0 before asking for a page change.
 */
@Composable
private fun ImagePreviewReady(
    item: ImagePreviewItemState,
    ready: ImagePreviewItemStatus.Ready,
    currentIndex: Int,
    previousItem: ImagePreviewItemState?,
    nextItem: ImagePreviewItemState?,
    onToggleChrome: () -> Unit,
    onImageLoadFailed: (pageIndex: Int) -> Unit,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Zoom and pan are re-created whenever the page index or its local file changes, so each newly
    // shown page opens unzoomed.
    var gestureState by remember(ready.localUri, currentIndex) {
        mutableStateOf(ImagePreviewGestureState())
    }
    var viewportSize by remember(currentIndex, ready.localUri) {
        mutableStateOf(androidx.compose.ui.unit.IntSize.Zero)
    }
    // Not keyed, so the map survives page changes: sizes reported by neighbours drawn beside the
    // current page are already known once they become current. Until an entry exists,
    // currentImageSize is Zero and fittedImageSize falls back to the viewport.
    val imageSizes = remember { mutableStateMapOf<ImagePreviewItemStatus.Ready, androidx.compose.ui.unit.IntSize>() }
    val currentImageSize = imageSizes[ready] ?: androidx.compose.ui.unit.IntSize.Zero
    // True only while settlePageOffset's animation drives the horizontal position; rendering then
    // reads pageSettleOffsetX instead of the drag offset.
    var isPageSettling by remember(ready.localUri, currentIndex) { mutableStateOf(false) }
    var pageSettleOffsetX by remember(ready.localUri, currentIndex) { mutableFloatStateOf(0f) }
    var pageSettleJob by remember(ready.localUri, currentIndex) { mutableStateOf<Job?>(null) }
    // Neighbour page currently drawn next to the current one.
    var adjacentPageDirection by remember(ready.localUri, currentIndex) {
        mutableStateOf<ImagePreviewPageDirection?>(null)
    }
    // Page the running horizontal drag is heading to.
    var swipeDirection by remember(ready.localUri, currentIndex) {
        mutableStateOf<ImagePreviewPageDirection?>(null)
    }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val swipeThresholdPx = with(density) { ImagePreviewSwipeThreshold.toPx() }

    // Edge drag may only reveal a neighbour that exists.
    fun boundedPageOffset(offsetX: Float): Float =
        offsetX.coerceIn(
            if (nextItem == null) 0f else -Float.MAX_VALUE,
            if (previousItem != null) Float.MAX_VALUE else 0f,
        )

    // Animates the horizontal offset from start to target, then fires the page callback for the
    // direction and resets the offset to 0, so the page that becomes current is drawn where the
    // neighbour finished sliding. If the job is cancelled mid-animation, animateTo throws and the
    // callback and reset are skipped, so whoever cancels must clear isPageSettling itself, as
    // onDragStart and the transform handler do.
    fun settlePageOffset(startOffsetX: Float, targetOffsetX: Float, direction: ImagePreviewPageDirection?) {
        pageSettleJob?.cancel()
        pageSettleJob = scope.launch {
            isPageSettling = true
            pageSettleOffsetX = startOffsetX
            Animatable(startOffsetX).animateTo(
                targetOffsetX,
                tween(ImagePreviewPageSettleDurationMs),
            ) {
                pageSettleOffsetX = value
            }
            // The page changes only after the full slide completes; a null direction is a
            // spring-back with no page change.
            when (direction) {
                ImagePreviewPageDirection.Previous -> onPreviousPage()
                ImagePreviewPageDirection.Next -> onNextPage()
                null -> Unit
            }
            pageSettleOffsetX = 0f
            isPageSettling = false
        }
    }

    // The viewport size is updated on every layout and serves both as the page width and as the
    // area for fitting the image.
    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates ->
                viewportSize = coordinates.size
            }
            .then(
                if (currentImageSize != androidx.compose.ui.unit.IntSize.Zero) {
                    Modifier
                        .testTag("cmp_image_preview_image")
                } else {
                    Modifier
                },
            )
            .pointerInput(ready.localUri, viewportSize, currentImageSize) {
                detectTapGestures(
                    onDoubleTap = {
                        val fitted = fittedImageSize(currentImageSize, viewportSize)
                        gestureState =
                            gestureState.onDoubleTap(
                                viewportSize.width.toFloat(),
                                viewportSize.height.toFloat(),
                                fitted.width.toFloat(),
                                fitted.height.toFloat(),
                            )
                    },
                    onTap = { onToggleChrome() },
                )
            }
            .pointerInput(
                ready.localUri,
                gestureState.scale,
                gestureState.maxOffsetX,
                gestureState.maxOffsetY,
            ) {
                // Restarted when the zoom or the pan limits change, since those decide whether a
                // drag pans or pages. onDragStart cancels a running settle and seeds edgeDragX
                // from pageSettleOffsetX, so grabbing a page mid-slide continues from where it is
                // drawn instead of jumping.
                detectHorizontalDragGestures(
                    onDragStart = {
                        pageSettleJob?.cancel()
                        gestureState = gestureState.copy(edgeDragX = pageSettleOffsetX)
                        isPageSettling = false
                        swipeDirection = null
                    },
                    onDragEnd = {
                        val edgeDragX = boundedPageOffset(gestureState.edgeDragX)
                        val pageWidthPx = viewportSize.width.toFloat()
                        val direction = swipeDirection?.takeIf { abs(edgeDragX) >= swipeThresholdPx }
                        gestureState = gestureState.copy(edgeDragX = 0f)
                        val targetOffsetX =
                            when (direction) {
                                // A committed swipe slides a full page width the way the finger
                                // moved. At density 2 the threshold is 160px: a bounded drag of
                                // -200px gives Next and a target of -width, while -100px gives
                                // null and springs back to 0.
                                ImagePreviewPageDirection.Previous -> pageWidthPx
                                ImagePreviewPageDirection.Next -> -pageWidthPx
                                null -> 0f
                            }
                        settlePageOffset(edgeDragX, targetOffsetX, direction)
                    },
                    onDragCancel = {
                        val edgeDragX = boundedPageOffset(gestureState.edgeDragX)
                        gestureState = gestureState.copy(edgeDragX = 0f)
                        swipeDirection = null
                        settlePageOffset(edgeDragX, 0f, null)
                    },
                ) { change, dragAmount ->
                    val current = gestureState
                    // Paging starts once the image cannot be panned further in the drag direction.
                    val canPan =
                        if (dragAmount > 0f) {
                            // Dragging right can still pan while offsetX is below its positive
                            // limit; when offsetX already sits at the limit, for example both are
                            // 0, the drag turns into paging at once.
                            current.offsetX < current.maxOffsetX
                        } else {
                            current.offsetX > -current.maxOffsetX
                        }
                    // Once edge dragging has begun it continues even if panning becomes possible
                    // again, so one swipe cannot switch back to panning halfway through.
                    if (!canPan || current.edgeDragX != 0f) {
                        change.consume()
                        // Bounded so a drag toward a page that does not exist stays at 0, for
                        // example dragging right on the first page.
                        val edgeDragX = boundedPageOffset(current.edgeDragX + dragAmount)
                        gestureState = current.copy(edgeDragX = edgeDragX)
                        // Dragging left (negative) reveals the next page and dragging right the
                        // previous one; exactly 0 shows no neighbour.
                        val direction =
                            when {
                                edgeDragX < 0f -> ImagePreviewPageDirection.Next
                                edgeDragX > 0f -> ImagePreviewPageDirection.Previous
                                else -> null
                            }
                        swipeDirection = direction
                        // Kept after the drag ends so the neighbour stays drawn during the settle;
                        // it is cleared only when the page keys change.
                        adjacentPageDirection = direction
                    }
                }
            }
            .pointerInput(ready.localUri, viewportSize, currentImageSize) {
                // Acts only for two or more fingers or when the image is zoomed in; a single
                // finger at scale 1 passes through to the tap and horizontal drag handlers.
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        val event = awaitPointerEvent()
                        if (event.changes.size > 1 || gestureState.scale > 1f) {
                            val zoom = event.calculateZoom()
                            val pan = event.calculatePan()
                            val fitted = fittedImageSize(currentImageSize, viewportSize)
                            val updated =
                                gestureState.onTransform(
                                    event.calculateCentroid().x,
                                    event.calculateCentroid().y,
                                    pan.x,
                                    pan.y,
                                    zoom,
                                    viewportSize.width.toFloat(),
                                    viewportSize.height.toFloat(),
                                    fitted.width.toFloat(),
                                    fitted.height.toFloat(),
                                )
                            // Paging is cancelled and the events consumed only when the transform
                            // actually changed something, so input that leaves gestureState
                            // unchanged stays available to the other handlers.
                            if (updated != gestureState) {
                                pageSettleJob?.cancel()
                                isPageSettling = false
                                // Zeroed because, with isPageSettling false, the page is drawn
                                // from edgeDragX and the next drag start seeds from this value.
                                pageSettleOffsetX = 0f
                                gestureState = updated
                                event.changes.forEach { it.consume() }
                            }
                        }
                    } while (event.changes.any { it.pressed })
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Width is 0 before the first layout; no neighbour is drawn until the width is known.
        val pageWidthPx = viewportSize.width.toFloat().takeIf { it > 0f } ?: 0f
        val pageOffsetX =
            if (isPageSettling) {
                pageSettleOffsetX
            } else {
                boundedPageOffset(gestureState.edgeDragX)
            }
        // A neighbour index is produced only when that neighbour exists in the list.
        val adjacentIndex =
            if (pageWidthPx > 0f) {
                when (adjacentPageDirection) {
                    ImagePreviewPageDirection.Previous -> (currentIndex - 1).takeIf { previousItem != null }
                    ImagePreviewPageDirection.Next -> (currentIndex + 1).takeIf { nextItem != null }
                    null -> null
                }
            } else {
                null
            }
        // The neighbour is listed first so the Box draws it beneath the current page.
        val pageIndices = if (adjacentIndex == null) listOf(currentIndex) else listOf(adjacentIndex, currentIndex)
        pageIndices.forEach { pageIndex ->
            val page =
                when (pageIndex) {
                    currentIndex - 1 -> previousItem
                    currentIndex -> item
                    currentIndex + 1 -> nextItem
                    else -> null
                }
            if (page != null) {
                // Neighbours sit one page width away and share the drag offset. Example: width
                // 1080 and offset -300 put the current page at -300 and the next page at 780, so
                // their edges touch.
                val pageTranslationX =
                    when {
                        pageIndex < currentIndex -> -pageWidthPx + pageOffsetX
                        pageIndex > currentIndex -> pageWidthPx + pageOffsetX
                        else -> pageOffsetX
                    }
                // Keying by index keeps the current page's composition, and its loaded image,
                // intact when a neighbour is inserted before it in this loop.
                key(pageIndex) {
                    // Zoom and pan values are passed to every page, but ImagePreviewRenderedPage
                    // applies them only when isCurrentPage is true.
                    ImagePreviewRenderedPage(
                        pageIndex = pageIndex,
                        item = page,
                        isCurrentPage = pageIndex == currentIndex,
                        scale = gestureState.scale,
                        offsetX = gestureState.offsetX,
                        offsetY = gestureState.offsetY,
                        onLoadSuccess = { readyState, result ->
                            imageSizes[readyState] =
                                androidx.compose.ui.unit.IntSize(
                                    width = result.imageWidth,
                                    height = result.imageHeight,
                                )
                        },
                        onLoadFailed = onImageLoadFailed,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer { translationX = pageTranslationX },
                    )
                }
            }
        }
    }
}

/**
 * Draws one page inside the pager. The current page always arrives here as Ready, so the Failed
 * branch is reached only for a neighbour, and its reload does nothing. Load results go out through
 * a listener that keeps a stable identity for each index and status.
 */
@Composable
private fun ImagePreviewRenderedPage(
    pageIndex: Int,
    item: ImagePreviewItemState,
    isCurrentPage: Boolean,
    scale: Float,
    offsetX: Float,
    offsetY: Float,
    onLoadSuccess: (ImagePreviewItemStatus.Ready, ImageLoadListener.SuccessResult) -> Unit,
    onLoadFailed: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    when (val status = item.status) {
        ImagePreviewItemStatus.Preparing -> ImagePreviewLoading(modifier = modifier)
        is ImagePreviewItemStatus.Failed -> ImagePreviewFailure(
            onReload = {},
            modifier = modifier,
        )
        is ImagePreviewItemStatus.Ready -> {
            // Updated state lets the remembered listener call the newest callbacks without being
            // rebuilt when the lambdas change.
            val currentOnLoadSuccess by rememberUpdatedState(onLoadSuccess)
            val currentOnLoadFailed by rememberUpdatedState(onLoadFailed)
            // The listener is rebuilt only when the index or status changes, and the options below
            // are rebuilt together with it.
            val listener = remember(pageIndex, status) {
                object : ImageLoadListener {
                    override fun onLoadStart() = Unit

                    override fun onSuccess(result: ImageLoadListener.SuccessResult) {
                        // Results are delivered by launching in the composition's scope rather
                        // than running inside the loader's callback.
                        scope.launch {
                            currentOnLoadSuccess(status, result)
                        }
                    }

                    override fun onFail(throwable: Throwable) {
                        scope.launch {
                            // Reports the index of the page that was drawn, so a neighbour's
                            // failure is reported with the neighbour's own index.
                            currentOnLoadFailed(pageIndex)
                        }
                    }
                }
            }
            val options = remember(listener) {
                ImageOptions.newInstance()
                    .scaleType(ImageScaleType.FIT_CENTER)
                    .imageLoadListener(listener)
            }
            // Non-current pages are drawn at scale 1 with no pan, so zooming affects only the page
            // being viewed.
            PlatformImagePreview(
                status.localUri,
                status.imageFormat,
                options,
                listener,
                item.item.contentDescription,
                if (isCurrentPage) scale else 1f,
                if (isCurrentPage) offsetX else 0f,
                if (isCurrentPage) offsetY else 0f,
                modifier,
            )
        }
    }
}

/**
 * Centred spinner with a loading caption of at most two lines.
 */
@Composable
private fun ImagePreviewLoading(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = ImagePreviewStateHorizontalPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TraeActivityIndicator(
            modifier = Modifier.size(24.dp),
            color = TraeTheme.colors.specialWhite,
        )
        Spacer(modifier = Modifier.height(ImagePreviewStateGap))
        Text(
            text = kmpStringResource(Res.string.trae_image_preview_loading),
            color = TraeTheme.colors.textTextDisabled,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TraeTheme.typography.footnote,
        )
    }
}

/**
 * Centred failure icon, message and a reload button without a ripple effect.
 */
@Composable
private fun ImagePreviewFailure(
    onReload: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so a single handler, holding any state it keeps, serves every reload click on
    // this view.
    val clickHandler = remember { KmpClickHandler() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = ImagePreviewStateHorizontalPadding)
            .testTag("cmp_image_preview_failed"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(Res.drawable.trae_artifact_image_load_failed_icon),
            contentDescription = null,
            modifier = Modifier.size(ImagePreviewFailureIconSize),
            colorFilter = ColorFilter.tint(TraeTheme.colors.iconIconDisabled),
        )
        Spacer(modifier = Modifier.height(ImagePreviewStateGap))
        Text(
            text = kmpStringResource(Res.string.trae_image_preview_error),
            color = TraeTheme.colors.textTextDisabled,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TraeTheme.typography.footnote,
        )
        Spacer(modifier = Modifier.height(ImagePreviewStateGap))
        val shape = RoundedCornerShape(ImagePreviewReloadButtonRadius)
        val interactionSource = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .clip(shape)
                .background(TraeTheme.colors.bgBgInvertDisabled)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                ) {
                    clickHandler.tryHandle(onReload)
                }
                .padding(
                    horizontal = ImagePreviewReloadButtonPaddingHorizontal,
                    vertical = ImagePreviewReloadButtonPaddingVertical,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = kmpStringResource(Res.string.trae_artifact_preview_reload),
                color = TraeTheme.colors.specialWhite,
                style = TraeTheme.typography.bodySm,
            )
        }
    }
}

/**
 * Largest shrink during a dismiss drag: at the full scale distance the content is drawn at 0.8 of
 * its size.
 */
private const val ImagePreviewDismissScaleReduction = 0.2f
private const val ImagePreviewDismissResetDurationMs = 250
private const val ImagePreviewPageSettleDurationMs = 220
private val ImagePreviewFailureIconSize = 48.dp
private val ImagePreviewStateGap = 16.dp
private val ImagePreviewStateHorizontalPadding = 38.dp
private val ImagePreviewReloadButtonRadius = 16.dp
private val ImagePreviewReloadButtonPaddingHorizontal = 20.dp
private val ImagePreviewReloadButtonPaddingVertical = 12.dp
private val ImagePreviewFooterBottomPadding = 40.dp
/**
 * Bounded horizontal edge drag needed before releasing commits a page change.
 */
private val ImagePreviewSwipeThreshold = 80.dp
/**
 * Downward drag distance past which releasing closes the viewer.
 */
private val ImagePreviewDismissDistance = 120.dp
private val ImagePreviewDismissScaleDistance = 300.dp
/**
 * Converted with toPx and compared with the VelocityTracker result in pixels per second, so the
 * threshold is 800 dp per second.
 */
private val ImagePreviewDismissVelocityThreshold = 800.dp
