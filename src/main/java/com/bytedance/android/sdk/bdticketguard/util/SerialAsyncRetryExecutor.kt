/*
 * Runs submitted asynchronous tasks one at a time and retries failures after per-task delays.
 * Every queue change and start runs on one scheduler thread. The running flag keeps a single task
 * in flight until its callback or failure path clears it. Each entry records the generation
 * current at submission. A success bumps that generation, so entries still queued from the same
 * generation are dropped without running.
 */
package com.bytedance.android.sdk.bdticketguard.util

import com.bytedance.android.sdk.bdticketguard.TGLog
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SerialAsyncRetryExecutor {
    private val TAG = "SerialAsyncRetryExecutor"
    private val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor()
    }
    /**
     * Bumped only by a success whose entry is still current; queued entries and pending retries
     * tagged with an older value are discarded.
     */
    private val generation = AtomicInteger(0)
    private val running = AtomicBoolean(false)
    private val queue = ConcurrentLinkedQueue<TaskWrapper>()

    fun submit(task: RetryAsyncTask) {
        scheduler.execute {
            queue.add(TaskWrapper(task, 0, generation.get()))
            tryStartNext()
        }
    }

    /**
     * 获取task并执行
     */
    private fun tryStartNext() {
        // Only one caller wins the flag; the others return and leave their entry queued until the
        // running task finishes.
        if (!running.compareAndSet(false, true)) return
        val taskWrapper = queue.poll()
        if (taskWrapper == null) {
            running.set(false)
            TGLog.d(TAG, "tryStartNext: no task")
            return
        }
        val task = taskWrapper.task
        val retryCount = taskWrapper.retryCount
        val taskGen = taskWrapper.taskGen
        if (taskGen != generation.get()) {
            running.set(false)
            TGLog.d(TAG, "tryStartNext: task gen $taskGen is expired, current gen ${generation.get()}")
            // Clears the flag and polls again in a new scheduler turn, so expired entries are
            // drained one per turn.
            scheduler.execute { tryStartNext() }
            return
        }
        try {
            task.execute(retryCount, object : RetryAsyncTask.Callback {
                override fun onSuccess() {
                    scheduler.execute {
                        val curGen = generation.get()
                        // Example: tasks A and B are submitted at generation 0; A succeeds,
                        // generation becomes 1, and B is dropped when polled.
                        if (taskGen == curGen) {
                            generation.incrementAndGet()
                        }
                        running.set(false)
                        tryStartNext()
                    }
                }

                override fun onFailure() {
                    scheduleRetry(task, retryCount, taskGen)
                }
            })
        } catch (e: Exception) {
            TGLog.e(TAG, "tryStartNext: task $task execute failed", e)
            scheduleRetry(task, retryCount, taskGen)
        }
    }

    private fun scheduleRetry(task: RetryAsyncTask, retryCount: Int, taskGen: Int) {
        // Asked with the next attempt number on the caller's thread; a negative delay abandons the
        // task. The flag is cleared during the delay, so other queued tasks may run first.
        val delay = task.nextRetryDelayMillis(retryCount + 1)
        scheduler.execute {
            running.set(false)
            if (delay < 0 || taskGen != generation.get()) {
                tryStartNext()
                return@execute
            }
            scheduler.schedule({
                queue.add(TaskWrapper(task, retryCount + 1, taskGen))
                tryStartNext()
            }, delay, TimeUnit.MILLISECONDS)
        }
    }

    fun shutdown() {
        scheduler.shutdownNow()
    }

    private data class TaskWrapper(val task: RetryAsyncTask, val retryCount: Int, val taskGen: Int)
}
