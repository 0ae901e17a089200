/*
 * Logs a rejected task with the pool's active thread count and queue length, then throws
 * RejectedExecutionException so the submitting caller still sees the rejection.
 */
package com.bytedance.badger.network

import com.bytedance.badger.BadgerLog
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

class LoggingRejectionHandler : RejectedExecutionHandler {
    override fun rejectedExecution(r: Runnable, executor: ThreadPoolExecutor) {
        BadgerLog.error(
            "BadgerReportThreadPool",
            "Task rejected: $r, Active: ${executor.activeCount}, Queue: ${executor.queue.size}"
        )
        throw RejectedExecutionException("Task $r rejected from $executor")
    }
}
