/*
 * Runs one pointer gesture that lets a preview be dragged down to close. It reads events on the
 * Initial pass and picks a direction once movement passes touch slop. Only a downward drag
 * consumes changes and writes the shared dragOffsetY. On release it either calls the latest close
 * callback or animates the offset back to zero, keeping that animation's job in resetAnimationJob
 * so a later drag can cancel it.
 */
package com.bytedance.trae.kmp.artifacts.video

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
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.awaitDismissGesture(
    dismissDistancePx: Float,
    dismissVelocityThresholdPx: Float,
    animationScope: CoroutineScope,
    resetAnimationJob: MutableState<Job?>,
    dragOffsetY: MutableFloatState,
    currentOnClose: State<() -> Unit>,
) {
    var gestureDirection = PreviewDismissGestureDirection.Undecided
    var verticalStartOffsetY = 0f
    // The Initial pass with requireUnconsumed false lets this see the touch before children do,
    // even if they consume it.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    val velocityTracker = VelocityTracker()
    velocityTracker.addPosition(
        timeMillis = down.uptimeMillis,
        position = down.position,
    )

    var totalDrag = Offset.Zero
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        // A second pointer at any time, even mid-drag, sets Rejected, and nothing later undoes it.
        if (event.changes.size != 1) {
            gestureDirection = PreviewDismissGestureDirection.Rejected
        }

        val change = event.changes.firstOrNull() ?: break
        // On release the last position is recorded, so velocity includes the lift-off point.
        if (!change.pressed) {
            velocityTracker.addPosition(
                timeMillis = change.uptimeMillis,
                position = change.position,
            )
            break
        }

        velocityTracker.addPosition(
            timeMillis = change.uptimeMillis,
            position = change.position,
        )
        totalDrag += change.positionChange()

        // Once past the touch slop, only a mainly downward drag takes over the gesture.
        if (gestureDirection == PreviewDismissGestureDirection.Undecided) {
            val absX = abs(totalDrag.x)
            val absY = abs(totalDrag.y)
            // Example: if touch slop were 8, a total drag of (3, 10) claims the gesture, while
            // (10, 3) or (0, -10) rejects it.
            if (max(absX, absY) > viewConfiguration.touchSlop) {
                if (totalDrag.y > 0 && absY > absX) {
                    // Cancelling a running reset stops it overwriting dragOffsetY, so the drag
                    // resumes from the offset already reached.
                    resetAnimationJob.value?.cancel()
                    gestureDirection = PreviewDismissGestureDirection.VerticalDown
                    verticalStartOffsetY = dragOffsetY.floatValue
                } else {
                    gestureDirection = PreviewDismissGestureDirection.Rejected
                }
            }
        }

        if (gestureDirection == PreviewDismissGestureDirection.VerticalDown) {
            change.consume()
            // The start offset plus all drag since down, slop included, is clamped so the preview
            // never rises above rest.
            dragOffsetY.floatValue =
                (verticalStartOffsetY + totalDrag.y).coerceAtLeast(0f)
        }
    }

    if (gestureDirection == PreviewDismissGestureDirection.VerticalDown) {
        val velocity = velocityTracker.calculateVelocity()
        // Being far enough or fast enough is each sufficient to close.
        val shouldDismiss =
            dragOffsetY.floatValue > dismissDistancePx ||
                velocity.y > dismissVelocityThresholdPx
        if (shouldDismiss) {
            currentOnClose.value.invoke()
        } else {
            // Otherwise the offset returns to 0 over 250 ms.
            resetAnimationJob.value =
                animationScope.launch {
                    Animatable(dragOffsetY.floatValue).animateTo(
                        targetValue = 0f,
                        animationSpec = tween(durationMillis = 250),
                    ) {
                        dragOffsetY.floatValue = value
                    }
                }
        }
    } else if (dragOffsetY.floatValue != 0f && resetAnimationJob.value?.isActive != true) {
        resetAnimationJob.value =
            animationScope.launch {
                Animatable(dragOffsetY.floatValue).animateTo(
                    targetValue = 0f,
                    animationSpec = tween(durationMillis = 250),
                ) {
                    dragOffsetY.floatValue = value
                }
            }
    }
}
