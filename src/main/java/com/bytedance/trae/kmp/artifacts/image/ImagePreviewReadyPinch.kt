/*
 * Watches pointer events in the Initial pass, which runs before the Main pass used by the drag
 * detector. Any event with two or more pressed pointers becomes a zoom-and-pan update of the
 * shared gesture state. Such events cancel a running page settle, zero the settle offset, and
 * consume every change. Events with a single pointer pass through untouched. The loop returns once
 * no pointer is pressed.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Job

internal suspend fun AwaitPointerEventScope.imagePreviewReadyPinch(
    imageSize: Long,
    pageSettleJob: MutableState<Job?>,
    isPageSettling: MutableState<Boolean>,
    pageSettleOffsetX: MutableFloatState,
    viewportSize: MutableState<IntSize>,
    gestureState: MutableState<ImagePreviewGestureState>,
) {
    // requireUnconsumed = false lets this start even when another handler has already consumed the
    // down event.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var event = awaitPointerEvent(pass = PointerEventPass.Initial)
    while (true) {
        val pressedCount = event.changes.count { it.pressed }
        // Two or more pressed pointers drive zoom and pan instead of paging.
        if (pressedCount >= 2) {
            pageSettleJob.value?.cancel()
            isPageSettling.value = false
            pageSettleOffsetX.floatValue = 0f
            // The base size is recomputed on every event, so a viewport change takes effect in the
            // middle of a pinch.
            val helperImageSize = fittedImageSize(imageSize, viewportSize.value)
            // useCurrent = false takes the centroid from the pointers' previous positions.
            val centroid = event.calculateCentroid(useCurrent = false)
            val pan = event.calculatePan()
            gestureState.value = gestureState.value.onTransform(
                centroidX = centroid.x,
                centroidY = centroid.y,
                panX = pan.x,
                panY = pan.y,
                zoom = event.calculateZoom(),
                viewportWidth = viewportSize.value.width,
                viewportHeight = viewportSize.value.height,
                baseWidth = helperImageSize.width,
                baseHeight = helperImageSize.height,
            )
            event.changes.forEach { pointer ->
                pointer.consume()
            }
        }
        // An event that still has one pointer down keeps the loop waiting, so lifting one finger
        // of a pinch does not end it.
        if (event.changes.none { it.pressed }) {
            return
        }
        event = awaitPointerEvent(pass = PointerEventPass.Initial)
    }
}
