/*
 * Runs a task on its own single-thread scheduler, making the first attempt after initialDelay.
 * Each failed attempt is rescheduled after retryInterval until maxAttempts is reached or the task
 * throws NonRetryableException. Every attempt reports its Result, zero-based retry count and a
 * final flag to the optional callback, and a success or final failure shuts the scheduler down.
 * shutdownNowIfNotStarted and executeTask share the object's monitor, so cancellation either wins
 * before the first attempt begins or is refused.
 */
package com.bytedance.android.sdk.bdticketguard.util

import com.bytedance.android.sdk.bdticketguard.NonRetryableException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 重试执行器
 * 负责定时执行任务和处理重试逻辑
 */
class RetryExecutor<T>(
    private val initialDelay: Long,
    private val maxAttempts: Int,
    private val retryInterval: Long,
    private val task: (retryCount: Int) -> T,
    private val callback: ((Result<T>, retryCount: Int, isFinished: Boolean) -> Unit)?
) {
    private val executor = Executors.newSingleThreadScheduledExecutor()
    @Volatile private var isStarted = false
    @Volatile private var isStopped = false

    init {
        require(initialDelay >= 0) { "Initial delay must be non-negative" }
        require(maxAttempts > 0) { "Max attempts must be positive" }
        require(retryInterval >= 0) { "Retry interval must be non-negative" }
    }

    /**
     * 开始执行任务
     */
    fun start() {
        executor.schedule(Runnable {
            executeTask(0)
        }, initialDelay, TimeUnit.MILLISECONDS)
    }

    /**
     * 关闭执行器（ScheduledExecutorService 约定是 shutdown）
     */
    fun shutdown() {
        executor.shutdown()
    }

    /**
     * 仅当任务尚未开始（且未被停止）时，直接停止后续重试与定时任务。
     *
     * 返回：是否成功“阻止”了任务启动。
     */
    fun shutdownNowIfNotStarted(): Boolean = synchronized(this) {
        if (isStarted || isStopped) return false
        isStopped = true
        executor.shutdownNow()
        true
    }

    /**
     * 是否已经完成全部执行（包含终止执行器）。
     */
    fun isFinished(): Boolean {
        return executor.isTerminated
    }

    @Synchronized
    private fun executeTask(retryCount: Int) {
        // Set by shutdownNowIfNotStarted, so a run that was already queued returns without calling
        // the task.
        if (isStopped) return

        isStarted = true
        val result = runCatching { task(retryCount) }
        if (result.isSuccess) {
            callback?.invoke(result, retryCount, true)
            shutdown()
        } else {
            // With maxAttempts = 3, failures at counts 0 and 1 reschedule, and the failure at
            // count 2 is final.
            val isFinished = result.exceptionOrNull() is NonRetryableException || retryCount >= maxAttempts - 1
            callback?.invoke(result, retryCount, isFinished)
            if (!isFinished) {
                executor.schedule(Runnable {
                    executeTask(retryCount + 1)
                }, retryInterval, TimeUnit.MILLISECONDS)
            } else {
                shutdown()
            }
        }
    }
}
