/*
 * Exactly one of these states is shown at a time. Ready's defaults describe a fresh player: paused
 * at 0 ms with duration 0, speed 1x, not dragging, and the speed menu closed.
 */
package com.bytedance.trae.kmp.artifacts.video

/** What the video preview shows: the file being prepared, the player over it, or the failure. */
sealed interface VideoArtifactPreviewState {
    data object Preparing : VideoArtifactPreviewState

    /** [dragPositionMs] is shown instead of [positionMs] while the progress bar is dragged. */
    data class Ready(
        val localSource: String,
        val isPlaying: Boolean = false,
        val positionMs: Long = 0L,
        val durationMs: Long = 0L,
        val isDragging: Boolean = false,
        val dragPositionMs: Long = 0L,
        val playbackSpeed: Float = 1f,
        val showSpeedMenu: Boolean = false,
    ) : VideoArtifactPreviewState

    data class Failed(val message: String?) : VideoArtifactPreviewState
}
