/*
 * Handles one-finger drags on a ready image preview. Each drag step updates the shared gesture
 * state with a bounded page offset. On release, the offset is animated back to zero or a full
 * viewport width toward the previous or next page. Drag start cancels any running settle job and
 * clears the settle offset and the per-gesture direction, so a new drag never competes with an
 * animation. The first nonzero edge drag fixes the gesture's adjacent direction and copies it into
 * the retained direction, which this function never clears.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * nextItem and previousItem are only handed to the bounded-offset helper, and swipeThresholdPx and
 * viewportSize are only read when the drag ends.
 */
internal suspend fun PointerInputScope.imagePreviewReadyDrag(
    pageSettleJob: MutableState<Job?>,
    isPageSettling: MutableState<Boolean>,
    pageSettleOffsetX: MutableFloatState,
    gestureAdjacentDirection: MutableState<ImagePreviewPageDirection?>,
    gestureState: MutableState<ImagePreviewGestureState>,
    swipeThresholdPx: Float,
    nextItem: ImagePreviewItemState?,
    previousItem: ImagePreviewItemState?,
    viewportSize: MutableState<IntSize>,
    animationScope: CoroutineScope,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    retainedAdjacentDirection: MutableState<ImagePreviewPageDirection?>,
) {
    // The end and cancel handlers compute the bounded offset from the edge drag before replacing
    // the gesture state with its onDragEnd() result, so the settle starts from the position shown
    // at release; cancel always settles to 0 with no direction.
    detectDragGestures(
        onDragStart = {
            pageSettleJob.value?.cancel()
            isPageSettling.value = false
            pageSettleOffsetX.floatValue = 0f
            gestureAdjacentDirection.value = null
            gestureState.value = gestureState.value.onDragStart()
        },
        onDrag = { change, amount ->
            change.consume()
            val updatedGestureState = gestureState.value.onDragByForPager(
                dragX = amount.x,
                dragY = amount.y,
            )
            gestureState.value = updatedGestureState.copy(
                pageOffset = imagePreviewReadyBoundedPageOffset(
                    nextItem = nextItem,
                    previousItem = previousItem,
                    edgeDragX = updatedGestureState.edgeDragX,
                ),
            )
            if (gestureAdjacentDirection.value == null) {
                // Dragging right reveals the previous page, dragging left the next one.
                val edgeDragX = gestureState.value.edgeDragX
                // Stays null while edgeDragX is exactly 0, so the choice is retried on later drag
                // steps; for example, an edge drag of +12 picks Previous and -5 picks Next.
                gestureAdjacentDirection.value = when {
                    edgeDragX > 0f -> ImagePreviewPageDirection.Previous
                    edgeDragX < 0f -> ImagePreviewPageDirection.Next
                    else -> null
                }
                // Only a non-null choice is copied, so a step with zero edge drag never wipes the
                // retained direction.
                gestureAdjacentDirection.value?.let { direction ->
                    retainedAdjacentDirection.value = direction
                }
            }
        },
        onDragEnd = {
            val boundedPageOffset = imagePreviewReadyBoundedPageOffset(
                nextItem = nextItem,
                previousItem = previousItem,
                edgeDragX = gestureState.value.edgeDragX,
            )
            val direction = gestureState.value.pageDirectionFor(swipeThresholdPx)
            val pageWidth = viewportSize.value.width.toFloat()
            gestureState.value = gestureState.value.onDragEnd()
            if (direction == null || pageWidth <= 0f) {
                // Without a direction past the threshold, or before the viewport has a positive
                // width, the page springs back from the bounded release offset to 0 with a null
                // final direction.
                imagePreviewReadySettlePageOffset(
                    animationScope = animationScope,
                    pageSettleJob = pageSettleJob,
                    onPreviousPage = onPreviousPage,
                    onNextPage = onNextPage,
                    isPageSettling = isPageSettling,
                    pageSettleOffsetX = pageSettleOffsetX,
                    startOffset = boundedPageOffset,
                    targetOffset = 0f,
                    finalDirection = null,
                )
            } else {
                // The target is one viewport width in the swipe's direction: with a 400 px
                // viewport, Previous settles to 400 and Next to -400, and the direction is passed
                // as finalDirection alongside both page callbacks.
                val targetOffset = when (direction) {
                    ImagePreviewPageDirection.Previous -> pageWidth
                    ImagePreviewPageDirection.Next -> -pageWidth
                }
                imagePreviewReadySettlePageOffset(
                    animationScope = animationScope,
                    pageSettleJob = pageSettleJob,
                    onPreviousPage = onPreviousPage,
                    onNextPage = onNextPage,
                    isPageSettling = isPageSettling,
                    pageSettleOffsetX = pageSettleOffsetX,
                    startOffset = boundedPageOffset,
                    targetOffset = targetOffset,
                    finalDirection = direction,
                )
            }
        },
        onDragCancel = {
            val boundedPageOffset = imagePreviewReadyBoundedPageOffset(
                nextItem = nextItem,
                previousItem = previousItem,
                edgeDragX = gestureState.value.edgeDragX,
            )
            gestureState.value = gestureState.value.onDragEnd()
            imagePreviewReadySettlePageOffset(
                animationScope = animationScope,
                pageSettleJob = pageSettleJob,
                onPreviousPage = onPreviousPage,
                onNextPage = onNextPage,
                isPageSettling = isPageSettling,
                pageSettleOffsetX = pageSettleOffsetX,
                startOffset = boundedPageOffset,
                targetOffset = 0f,
                finalDirection = null,
            )
        },
    )
}
