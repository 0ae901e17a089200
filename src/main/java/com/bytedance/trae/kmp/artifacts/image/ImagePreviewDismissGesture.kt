/*
 * Turns a single-finger downward drag into a dismiss gesture for the image preview. While the
 * finger moves, it updates the shared dragOffsetY. On release it either invokes the close callback
 * or animates the offset back to zero. The Job of that reset animation is kept in
 * resetAnimationJob, so a new downward drag can cancel it and carry on from the current offset.
 * Any other direction, or a second pointer, rejects the gesture for the rest of the touch.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast

internal suspend fun AwaitPointerEventScope.awaitImagePreviewDismissGesture(
    dismissDistancePx: Float,
    dismissVelocityThresholdPx: Float,
    animationScope: CoroutineScope,
    resetAnimationJob: MutableState<Job?>,
    dragOffsetY: MutableFloatState,
    currentOnClose: State<(() -> Unit)?>,
) {
    // Listening on the Initial pass with requireUnconsumed = false lets this see the touch before
    // descendants handle it, even if it was already consumed.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    val velocityTracker = VelocityTracker().also {
        it.addPosition(down.uptimeMillis, down.position)
    }

    var gestureDirection = ImagePreviewDismissGestureDirection.Undecided
    var totalDrag = Offset.Zero
    var dragStartOffset = 0f

    do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // A second pointer at any point rejects the gesture, and nothing sets the direction back,
        // so the drag offset stops following the finger.
        if (event.changes.size != 1) {
            gestureDirection = ImagePreviewDismissGestureDirection.Rejected
        }
        // An event with no changes ends the gesture as if the pointer were released.
        val change = event.changes.firstOrNull() ?: break
        val released = !change.pressed
        velocityTracker.addPosition(change.uptimeMillis, change.position)

        if (released) {
            break
        }

        totalDrag += change.positionChange()

        if (gestureDirection == ImagePreviewDismissGestureDirection.Undecided) {
            val touchSlop = viewConfiguration.touchSlop
            // The direction is decided once, when either axis passes the slop; with slop 8, a
            // total drag of (3, 20) becomes VerticalDown and (-20, 10) is rejected.
            if (maxOf(abs(totalDrag.x), abs(totalDrag.y)) > touchSlop) {
                if (totalDrag.y > 0f && abs(totalDrag.y) > abs(totalDrag.x)) {
                    // A running reset animation is stopped, and its current offset becomes the
                    // base, so the image continues from where it is rather than jumping.
                    resetAnimationJob.value?.cancel()
                    dragStartOffset = dragOffsetY.floatValue
                    gestureDirection = ImagePreviewDismissGestureDirection.VerticalDown
                } else {
                    gestureDirection = ImagePreviewDismissGestureDirection.Rejected
                }
            }
        }

        if (gestureDirection == ImagePreviewDismissGestureDirection.VerticalDown) {
            change.consume()
            // The offset is clamped at zero; with base 40 and a total drag of -60, the image rests
            // at 0 instead of moving above its origin.
            dragOffsetY.floatValue = (totalDrag.y + dragStartOffset).coerceAtLeast(0f)
        }
    } while (true)

    if (gestureDirection == ImagePreviewDismissGestureDirection.VerticalDown) {
        val velocityY = velocityTracker.calculateVelocity().y
        // Either a long enough drag or a fast enough downward fling closes the preview.
        if (dragOffsetY.floatValue > dismissDistancePx || velocityY > dismissVelocityThresholdPx) {
            currentOnClose.value?.invoke()
        } else {
            resetAnimationJob.value = animationScope.launch {
                val animatable = Animatable(dragOffsetY.floatValue)
                animatable.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(durationMillis = 250),
                ) {
                    dragOffsetY.floatValue = value
                }
            }
        }
    } else if (dragOffsetY.floatValue != 0f) {
        // A rejected gesture with a leftover offset only starts a reset when none is already
        // running, so an ongoing animation is not restarted.
        if (resetAnimationJob.value?.isActive != true) {
            resetAnimationJob.value = animationScope.launch {
                val animatable = Animatable(dragOffsetY.floatValue)
                animatable.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(durationMillis = 250),
                ) {
                    dragOffsetY.floatValue = value
                }
            }
        }
    }
}
