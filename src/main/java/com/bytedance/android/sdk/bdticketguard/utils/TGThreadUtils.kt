/*
 * Runs background work on two lazily created executors. Immediate tasks go straight to the IO
 * pool. Delayed tasks wait on a single scheduler thread, which at the deadline only hands them to
 * the IO pool, so the scheduler thread does no heavy work. Both pools let even core threads expire
 * after 30 seconds idle, so neither keeps threads while unused.
 */
package com.bytedance.android.sdk.bdticketguard.utils

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object TGThreadUtils {

    private const val IO_CORE_POOL_SIZE = 2
    private const val IO_MAX_POOL_SIZE = 4
    private const val IO_KEEP_ALIVE_SECONDS = 30L

    private val ioThreadIndex = AtomicInteger(0)
    private val schedulerThreadIndex = AtomicInteger(0)

    /**
     * Because the queue is unbounded, work beyond the two core threads waits in the queue instead
     * of starting extra threads up to the maximum of four.
     */
    private val ioExecutor: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            IO_CORE_POOL_SIZE,
            IO_MAX_POOL_SIZE,
            IO_KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            ioThreadFactory(),
        ).apply {
            allowCoreThreadTimeOut(true)
        }
    }

    private val schedulerExecutor: ScheduledExecutorService by lazy {
        ScheduledThreadPoolExecutor(1) { runnable ->
            Thread(runnable, "bd-ticket-scheduler-${schedulerThreadIndex.incrementAndGet()}")
        }.apply {
            // allowCoreThreadTimeOut rejects a non-positive keep-alive, so the keep-alive has to
            // be set before it.
            setKeepAliveTime(IO_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS)
            allowCoreThreadTimeOut(true)
        }
    }

    fun submitIo(task: Runnable): Future<*> {
        return ioExecutor.submit(task)
    }

    fun submitIo(task: () -> Unit): Future<*> {
        return submitIo(Runnable { task() })
    }

    fun <T> submitIo(task: Callable<T>): Future<T> {
        return ioExecutor.submit(task)
    }

    /**
     * The returned future completes once the task is handed to the IO pool, not when the task
     * finishes, so cancelling it only helps before the delay ends.
     */
    fun submitDelayed(task: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> {
        // The scheduler only waits; the task itself runs on the IO pool
        return schedulerExecutor.schedule(
            Runnable {
                ioExecutor.execute(task)
            },
            delay,
            unit,
        )
    }

    fun submitDelayed(task: () -> Unit, delay: Long, unit: TimeUnit): ScheduledFuture<*> {
        return submitDelayed(Runnable { task() }, delay, unit)
    }

    private fun ioThreadFactory(): ThreadFactory = ThreadFactory { runnable ->
        Thread(runnable, "bd-ticket-io-${ioThreadIndex.incrementAndGet()}")
    }
}
