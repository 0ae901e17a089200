package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Tracks one pull gesture: emits [TraeScrollGestureEvent.Start] on the first down and
 * [TraeScrollGestureEvent.Stop] once no pointer is pressed or the tracked pointer is gone,
 * flagging whether the tracked pointer ever moved upward.
 */
internal suspend fun AwaitPointerEventScope.trackPullGesture(gestureTracker: TraeScrollGestureTracker) {
    // With requireUnconsumed set to false, the gesture is tracked even if the down was already
    // consumed.
    val down = awaitFirstDown(requireUnconsumed = false)
    gestureTracker.events.tryEmit(TraeScrollGestureEvent.Start)
    var lastY = down.position.y
    var draggedTowardEnd = false
    while (true) {
        val event = awaitPointerEvent()
        // Tracking ends once the first pointer is gone, even while other fingers stay down.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        // Screen y grows downward, so a smaller y means the finger moved up.
        if (change.position.y < lastY) draggedTowardEnd = true
        lastY = change.position.y
        if (!event.changes.any { it.pressed }) break
    }
    gestureTracker.events.tryEmit(TraeScrollGestureEvent.Stop(draggedTowardEnd))
}
