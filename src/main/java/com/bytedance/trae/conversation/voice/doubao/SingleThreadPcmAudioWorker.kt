/*
 * Runs recording tasks in order on one named thread, and close shuts it down once while letting
 * queued tasks finish.
 */
package com.bytedance.trae.conversation.voice.doubao

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

internal class SingleThreadPcmAudioWorker : PcmAudioWorker {
    private val closed = AtomicBoolean(false)
    private val executor =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "doubao-pcm-recorder")
        }

    override fun execute(task: () -> Unit) {
        // After close, the executor rejects new tasks with RejectedExecutionException, which
        // reaches the caller.
        executor.execute(task)
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) {
            executor.shutdown()
        }
    }
}
