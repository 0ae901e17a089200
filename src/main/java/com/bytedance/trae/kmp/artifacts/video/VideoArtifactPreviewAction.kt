/*
 * Inputs that the preview screen hands to the view model's onAction. Positions are in
 * milliseconds, and the chosen speed is a playback-rate multiplier.
 */
package com.bytedance.trae.kmp.artifacts.video

sealed interface VideoArtifactPreviewAction {
    data object Reload : VideoArtifactPreviewAction
    data object TogglePlayback : VideoArtifactPreviewAction
    data class DragTo(val positionMs: Long) : VideoArtifactPreviewAction
    data class SeekTo(val positionMs: Long) : VideoArtifactPreviewAction
    data object OpenSpeedMenu : VideoArtifactPreviewAction
    data object DismissSpeedMenu : VideoArtifactPreviewAction
    data class SelectSpeed(val speed: Float) : VideoArtifactPreviewAction
}
