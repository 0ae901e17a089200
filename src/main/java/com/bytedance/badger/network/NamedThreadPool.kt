/*
 * Wraps a lazily built ThreadPoolExecutor with named threads and a separate single-thread
 * scheduler that only waits out a delay and then hands the task to that executor. Both are created
 * on first use under a lock, so calling only execute never builds the scheduler.
 */
package com.bytedance.badger.network

import com.bytedance.badger.utils.NamedThreadFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadPool(
    val name: String,
    val coreSize: Int,
    val maxSize: Int
) {
    companion object {
        val poolNumber = AtomicInteger(1)
    }

    private val executor: ThreadPoolExecutor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createExecutor(coreSize, maxSize)
    }

    private fun createExecutor(coreSize: Int, maxSize: Int): ThreadPoolExecutor {
        // Threads beyond coreSize start only once the 128-slot queue is full; with maxSize threads
        // busy and the queue full, the next task goes to LoggingRejectionHandler and throws.
        return ThreadPoolExecutor(
            coreSize,
            maxSize,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(128),
            NamedThreadFactory(name),
            LoggingRejectionHandler()
        )
    }

    private val scheduler: ScheduledExecutorService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ScheduledThreadPoolExecutor(1, NamedThreadFactory("$name-scheduler"))
    }

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    fun executeDelayed(delayMs: Long, task: Runnable) {
        // A zero or negative delay submits the task straight to the executor, skipping the
        // scheduler.
        if (delayMs <= 0) {
            execute(task)
        } else {
            // 到期后交给执行线程池运行
            scheduler.schedule(Runnable { execute(task) }, delayMs, TimeUnit.MILLISECONDS)
        }
    }
}
