// Stand-in for the player SDK's engine (UniAVEngine; no registry serves the SDK): plays its source through
// android.media.MediaPlayer and tells its listener what happens (prepared with the duration, playing,
// paused, the position every POSITION_UPDATE_INTERVAL ms while playing, completed, error).
package com.bytedance.vcloud.uniplayer

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder

class UniAVEngine private constructor(source: String, private val positionIntervalMs: Long) {
    private val player = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    private var listener: EngineNotifyListener? = null
    private var speed = 1f
    private var closed = false
    private val positionTick = object : Runnable {
        override fun run() {
            if (!player.isPlaying) return
            notify(WHAT_POSITION, player.currentPosition.toLong())
            handler.postDelayed(this, positionIntervalMs)
        }
    }

    init {
        player.setDataSource(source)
        player.setOnPreparedListener { notify(WHAT_PREPARED, it.duration.toLong()) }
        player.setOnCompletionListener {
            handler.removeCallbacks(positionTick)
            notify(WHAT_COMPLETED, it.duration.toLong())
        }
        player.setOnErrorListener { _, what, extra ->
            handler.removeCallbacks(positionTick)
            notify(WHAT_ERROR, what.toLong(), extra.toLong(), "media error $what/$extra")
            true
        }
    }

    fun setNotifyListener(listener: EngineNotifyListener?) {
        this.listener = listener
    }

    fun prepareAsync() = player.prepareAsync()

    fun play() {
        player.start()
        if (speed != 1f) player.playbackParams = player.playbackParams.setSpeed(speed)
        notify(WHAT_PLAYING, player.currentPosition.toLong())
        handler.removeCallbacks(positionTick)
        handler.post(positionTick)
    }

    fun pause() {
        player.pause()
        handler.removeCallbacks(positionTick)
        notify(WHAT_PAUSED, player.currentPosition.toLong())
    }

    fun seek(positionMs: Long, mode: SeekMode) {
        player.seekTo(positionMs.toInt())
        notify(WHAT_POSITION, positionMs)
    }

    /** Applied at once while playing, else when playback starts. */
    fun setSpeed(speed: Float) {
        this.speed = speed
        if (player.isPlaying) player.playbackParams = player.playbackParams.setSpeed(speed)
    }

    internal fun setDisplay(holder: SurfaceHolder?) {
        if (!closed) player.setDisplay(holder)
    }

    fun close() {
        closed = true
        handler.removeCallbacks(positionTick)
        listener = null
        player.release()
    }

    private fun notify(what: Int, arg1: Long, arg2: Long = 0, info: String = "") {
        listener?.notify(System.identityHashCode(this), what, arg1, arg2, info)
    }

    companion object {
        const val WHAT_PREPARED = 1
        const val WHAT_PLAYING = 2
        const val WHAT_PAUSED = 3
        const val WHAT_POSITION = 4
        const val WHAT_COMPLETED = 5
        const val WHAT_ERROR = 6

        fun create(source: String, abConfig: UniAbConfig, instConfig: UniInstConfig): UniAVEngine =
            UniAVEngine(source, (instConfig.intValue(InstIntKey.POSITION_UPDATE_INTERVAL) ?: 250).toLong())
    }
}
