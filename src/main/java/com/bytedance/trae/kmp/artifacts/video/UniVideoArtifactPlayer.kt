/*
 * Bridges the SDK engine to VideoArtifactPlayer. Engine notifications are mapped by their what
 * code to Listener callbacks, and commands go straight to the engine. The prepared duration is
 * cached so that setListener can replay onPrepared to a listener attached after preparation.
 */
package com.bytedance.trae.kmp.artifacts.video

import com.bytedance.vcloud.uniplayer.EngineNotifyListener
import com.bytedance.vcloud.uniplayer.SeekMode
import com.bytedance.vcloud.uniplayer.UniAVEngine

/** [VideoArtifactPlayer] over the player SDK's engine; preparing starts as soon as it is built. */
class UniVideoArtifactPlayer(val engine: UniAVEngine) : VideoArtifactPlayer {
    private var listener: VideoArtifactPlayer.Listener? = null
    // The duration once prepared, so a listener set later still hears of it.
    private var preparedDurationMs: Long? = null

    init {
        engine.setNotifyListener(object : EngineNotifyListener {
            override fun notify(eId: Int, what: Int, arg1: Long, arg2: Long, info: String) {
                // Other what codes are ignored; arg1 is forwarded as the duration or the position.
                when (what) {
                    UniAVEngine.WHAT_PREPARED -> {
                        preparedDurationMs = arg1
                        listener?.onPrepared(arg1)
                    }
                    UniAVEngine.WHAT_PLAYING -> listener?.onPlayingChanged(true)
                    UniAVEngine.WHAT_PAUSED -> listener?.onPlayingChanged(false)
                    UniAVEngine.WHAT_POSITION -> listener?.onPositionChanged(arg1)
                    UniAVEngine.WHAT_COMPLETED -> listener?.onCompleted()
                    UniAVEngine.WHAT_ERROR -> listener?.onError(info)
                }
            }
        })
        // Preparation starts only after the notify listener is installed.
        engine.prepareAsync()
    }

    override fun setListener(listener: VideoArtifactPlayer.Listener?) {
        this.listener = listener
        // This replays only when preparation has already finished; setting null replays nothing.
        preparedDurationMs?.let { listener?.onPrepared(it) }
    }

    override fun play() = engine.play()

    override fun pause() = engine.pause()

    override fun seekTo(positionMs: Long) = engine.seek(positionMs, SeekMode.UniSeekModeAny)

    override fun setPlaybackSpeed(speed: Float) = engine.setSpeed(speed)

    override fun release() {
        // The listener is cleared before closing, so a late notification reaches nobody.
        listener = null
        engine.close()
    }
}
