package com.bytedance.trae.conversation.voice.doubao

/**
 * Lifecycle rules:
 * - start(listener) begins the single capture session; listener callbacks are invoked from the capture
 *   task that runs on the recorder's worker.
 * - stop() asks the active capture session to stop. The capture task closes the source, and the terminal
 *   event is onStopped, or onError if flushing or closing the session failed.
 * - release() is terminal and idempotent. It stops a started capture session and closes the worker.
 * - Reuse is unsupported. Every recorder instance may start at most once.
 * - onAudioChunk delivers chunks in capture order, each preceded by an onAudioVolume callback.
 */
interface PcmAudioRecorderContract {
    /**
     * True from a successful start until the capture task finishes, including while stopping.
     */
    val isRunning: Boolean

    /** @throws IllegalStateException if this single-use recorder has already started. */
    fun start(listener: Listener)

    /**
     * Has no effect unless recording, and repeated calls do nothing.
     */
    fun stop()

    fun release()

    interface Listener {
        fun onAudioChunk(chunk: ByteArray)

        fun onAudioVolume(volume: Float)

        fun onStopped()

        fun onError(error: Throwable)
    }
}
