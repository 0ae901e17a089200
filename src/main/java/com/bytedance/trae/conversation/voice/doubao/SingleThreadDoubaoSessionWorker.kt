/*
 * Runs session tasks one at a time on a single named thread, either at once or after a delay, and
 * returns a handle that cancels a delayed task. Once close is called, new tasks are dropped and
 * schedule returns an already-cancelled handle, so callers see no RejectedExecutionException.
 */
package com.bytedance.trae.conversation.voice.doubao

import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class SingleThreadDoubaoSessionWorker : DoubaoSessionWorker {
    private val closed = AtomicBoolean(false)
    private val executor =
        ScheduledThreadPoolExecutor(1) { runnable ->
            Thread(runnable, "doubao-transcription-session")
        }.apply {
            // Cancelled delayed tasks leave the queue at once rather than waiting out their delay.
            removeOnCancelPolicy = true
            // After shutdown, pending delayed tasks are discarded instead of still running.
            executeExistingDelayedTasksAfterShutdownPolicy = false
        }

    override fun execute(task: () -> Unit) {
        if (closed.get()) return
        try {
            executor.execute { task() }
        } catch (_: RejectedExecutionException) {
            // Worker already closed.
        }
    }

    override fun schedule(
        delayMs: Long,
        task: () -> Unit,
    ): DoubaoSessionScheduledTask {
        if (closed.get()) return CancelledDoubaoSessionTask
        val future =
            try {
                executor.schedule({ task() }, delayMs, TimeUnit.MILLISECONDS)
            } catch (_: RejectedExecutionException) {
                return CancelledDoubaoSessionTask
            }
        return object : DoubaoSessionScheduledTask {
            override fun cancel() {
                // Passing false means a task that is already running is not interrupted.
                future.cancel(false)
            }
        }
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) {
            executor.shutdown()
        }
    }
}
