package com.bytedance.trae.kmp.ui.components

/**
 * Drag-phase event emitted by [TraeScrollGestureTracker] so raw pointer
 * boundaries can be bridged into [TraeLoadMoreSession.onDragStarted] /
 * [TraeLoadMoreSession.onDragStopped].
 */
internal sealed interface TraeScrollGestureEvent {
    data object Start : TraeScrollGestureEvent

    /**
     * draggedTowardEnd is true if the tracked pointer moved upward at any point.
     */
    data class Stop(
        val draggedTowardEnd: Boolean,
    ) : TraeScrollGestureEvent
}
