/*
 * Records PCM audio for a single session, reading from a source on a worker and passing each
 * chunk, with its volume level, to a listener. start creates and starts a source handle while
 * holding the lock, then gives the capture loop to the worker. stop and release change the shared
 * state from the caller's thread and stop the source, which ends the loop. The lock guards state
 * and activeSource. The capture task checks by identity that its handle is still active before
 * each callback. Whichever path clears activeSource first decides whether onStopped or onError is
 * sent, so none is sent after release.
 */
package com.bytedance.trae.conversation.voice.doubao

class PcmAudioRecorder(
    private val sourceFactory: PcmAudioSourceFactory = AndroidPcmAudioSourceFactory,
    private val worker: PcmAudioWorker = SingleThreadPcmAudioWorker(),
) : PcmAudioRecorderContract {
    private val lock = Any()
    private var state = State.IDLE
    private var activeSource: PcmAudioSourceHandle? = null
    /**
     * Set under the lock together with RELEASED, so worker.close() is reached at most once.
     */
    private var workerClosed = false

    /**
     * STOPPING still counts as running because the capture task has not closed the source or sent
     * its terminal callback yet.
     */
    override val isRunning: Boolean
        get() = synchronized(lock) { state == State.RECORDING || state == State.STOPPING }

    override fun start(listener: PcmAudioRecorderContract.Listener) {
        val source: PcmAudioSourceHandle
        synchronized(lock) {
            // Only IDLE may start, so a recorder that is STOPPED or RELEASED, even after a failed
            // start, throws here.
            if (state != State.IDLE) {
                throw IllegalStateException("PCM recorder can only be started once")
            }
            // Creating and starting the source under the lock makes a concurrent stop or release
            // wait; a stop that runs before RECORDING is set does nothing.
            source = PcmAudioSourceHandle(sourceFactory.create())
            activeSource = source
            val started =
                try {
                    source.start()
                    true
                } catch (error: Throwable) {
                    // A failed start leaves the recorder STOPPED with no source, and the original
                    // error reaches the caller after a best-effort close.
                    activeSource = null
                    state = State.STOPPED
                    runCatching { source.close() }
                    throw error
                }
            if (started) {
                state = State.RECORDING
            }
        }

        try {
            worker.execute { capture(source, listener) }
        } catch (error: Throwable) {
            // The worker refused the task, so the session is undone only if it is still this one;
            // if release already ran, the error is swallowed because the recorder is gone.
            val shouldPropagate =
                synchronized(lock) {
                    if (activeSource === source) {
                        activeSource = null
                        state = State.STOPPED
                    }
                    state != State.RELEASED
                }
            runCatching { source.close() }
            if (shouldPropagate) {
                throw error
            }
        }
    }

    override fun stop() {
        val sourceToStop =
            synchronized(lock) {
                when (state) {
                    State.RECORDING -> {
                        state = State.STOPPING
                        activeSource
                    }
                    State.IDLE,
                    State.STOPPING,
                    State.STOPPED,
                    State.RELEASED,
                    -> null
                }
            }
        // If stopping the source throws, the source is released instead; both failures are
        // ignored, and the capture loop exits on its next shouldRead check.
        runCatching { sourceToStop?.stop() }.onFailure { runCatching { sourceToStop?.release() } }
    }

    override fun release() {
        val sourceToRelease: PcmAudioSourceHandle?
        val shouldCloseWorker: Boolean
        synchronized(lock) {
            // Repeated calls return here, which makes release idempotent.
            if (state == State.RELEASED) return
            state = State.RELEASED
            sourceToRelease = activeSource
            activeSource = null
            shouldCloseWorker = !workerClosed
            workerClosed = true
        }
        // After this the capture task sees RELEASED, so it skips the flush and sends no terminal
        // callback.
        runCatching { sourceToRelease?.stop() }.onFailure { runCatching { sourceToRelease?.release() } }
        if (shouldCloseWorker) {
            runCatching { worker.close() }
        }
    }

    private fun capture(
        source: PcmAudioSourceHandle,
        listener: PcmAudioRecorderContract.Listener,
    ) {
        // Each read fills at most 6400 bytes; the chunker regroups these into the chunks that are
        // emitted.
        val buffer = ByteArray(6400)
        var failure: Throwable? = null
        var stateTransitioned = false
        val chunker = PcmAudioChunker()
        try {
            while (shouldRead(source)) {
                val readSize = source.read(buffer, 0, buffer.size)
                when {
                    readSize == PcmAudioSource.END_OF_STREAM -> break
                    // Any negative value other than END_OF_STREAM, or a count larger than the
                    // buffer, ends the session with onError.
                    readSize !in 0..buffer.size ->
                        throw PcmAudioRecorderException("invalid PCM read size: $readSize")
                    // An empty read yields the thread and retries, so the loop keeps polling
                    // instead of ending.
                    readSize == 0 -> Thread.yield()
                    else ->
                        chunker.append(buffer, 0, readSize) { chunk ->
                            emitChunkIfActive(source, listener, chunk)
                        }
                }
            }
        } catch (error: Throwable) {
            // A failure after stop() was requested is expected and not reported.
            failure = if (wasCapturingWhenFailed(source)) error else null
        } finally {
            // The leftover partial chunk is emitted only on a clean exit while this session still
            // owns the source; an error in that emit becomes the terminal error.
            if (failure == null && ownsActiveSession(source)) {
                val chunk = chunker.flush()
                if (chunk != null) {
                    val flushError = runCatching { emitChunkIfActive(source, listener, chunk) }.exceptionOrNull()
                    if (flushError != null) {
                        failure = flushError
                    }
                }
            }
            // The source is always closed, but a close error is reported only if nothing failed
            // earlier and the session was not released.
            val closeError = runCatching { source.close() }.exceptionOrNull()
            if (closeError != null && failure == null && ownsActiveSession(source)) {
                failure = closeError
            }
            // The task moves to STOPPED only if release has not already taken the source; this
            // decides whether a terminal callback follows.
            synchronized(lock) {
                if (activeSource === source && state != State.RELEASED) {
                    activeSource = null
                    state = State.STOPPED
                    stateTransitioned = true
                }
            }

            // At most one terminal callback fires, and exceptions thrown by the listener are
            // swallowed so they cannot escape the worker.
            if (stateTransitioned) {
                val terminalError = failure
                if (terminalError == null) {
                    runCatching { listener.onStopped() }
                } else {
                    runCatching { listener.onError(terminalError) }
                }
            }
        }
    }

    private fun emitChunkIfActive(
        source: PcmAudioSourceHandle,
        listener: PcmAudioRecorderContract.Listener,
        chunk: ByteArray,
    ) {
        if (!ownsActiveSession(source)) {
            return
        }
        // The volume comes from the chunk's RMS, mapped to a 0..1 level.
        val level = PcmAudioVisualizerLevel.fromRms(PcmAudioRms.calculate(chunk))
        listener.onAudioVolume(level)
        // Ownership is checked again because release may run during onAudioVolume; in that case
        // the chunk is dropped.
        if (ownsActiveSession(source)) {
            listener.onAudioChunk(chunk)
        }
    }

    private fun shouldRead(source: PcmAudioSourceHandle): Boolean =
        synchronized(lock) {
            activeSource === source && state == State.RECORDING
        }

    /**
     * True in RECORDING and STOPPING, so chunks already read still go out after stop(); false once
     * release clears or takes the source.
     */
    private fun ownsActiveSession(source: PcmAudioSourceHandle): Boolean =
        synchronized(lock) {
            activeSource === source && state != State.RELEASED
        }

    private fun wasCapturingWhenFailed(source: PcmAudioSourceHandle): Boolean =
        synchronized(lock) {
            activeSource === source && state == State.RECORDING
        }

    private enum class State {
        IDLE,
        RECORDING,
        STOPPING,
        STOPPED,
        RELEASED,
    }

    interface Listener : PcmAudioRecorderContract.Listener
}
