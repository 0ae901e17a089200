/*
 * Playback contract for the video preview. Commands go in through its methods, and preparation,
 * play state, position, completion and errors come back through the Listener until release.
 */
package com.bytedance.trae.kmp.artifacts.video

/** The player the preview's view model drives; it reports back through its [Listener]. */
interface VideoArtifactPlayer {
    fun setListener(listener: Listener?)
    fun play()
    fun pause()
    fun seekTo(positionMs: Long)
    fun setPlaybackSpeed(speed: Float)
    fun release()

    interface Listener {
        fun onPrepared(durationMs: Long)
        fun onPlayingChanged(isPlaying: Boolean)
        fun onPositionChanged(positionMs: Long)
        fun onCompleted()
        fun onError(message: String?)
    }
}
