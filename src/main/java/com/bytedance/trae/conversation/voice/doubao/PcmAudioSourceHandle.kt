/*
 * Wraps a PcmAudioSource so that the caller's thread and the capture task can both stop and
 * release it without repeating either call. stop does nothing until start succeeds, and after that
 * it acts once. release runs once. close does both and rethrows the first error, with the second
 * added as suppressed.
 */
package com.bytedance.trae.conversation.voice.doubao

import java.util.concurrent.atomic.AtomicBoolean

internal class PcmAudioSourceHandle(private val source: PcmAudioSource) {
    private val started = AtomicBoolean(false)
    private val stopRequested = AtomicBoolean(false)
    private val released = AtomicBoolean(false)

    fun start() {
        source.start()
        started.set(true)
    }

    fun read(
        target: ByteArray,
        offset: Int,
        length: Int,
    ): Int = source.read(target, offset, length)

    fun stop() {
        // compareAndSet lets only the first concurrent caller reach source.stop().
        if (!started.get() || !stopRequested.compareAndSet(false, true)) return
        try {
            source.stop()
        } catch (error: Throwable) {
            // A failed stop clears the flag, so a later stop or close retries it.
            stopRequested.set(false)
            throw error
        }
    }

    fun release() {
        if (released.compareAndSet(false, true)) {
            source.release()
        }
    }

    fun close() {
        var closeError: Throwable? = null
        try {
            stop()
        } catch (error: Throwable) {
            closeError = error
        }
        try {
            release()
        } catch (error: Throwable) {
            closeError?.addSuppressed(error) ?: run { closeError = error }
        }
        closeError?.let { throw it }
    }
}
