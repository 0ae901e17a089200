/*
 * Sends requests through the core network interface and retries failures in up to three phases:
 * waiting for connectivity, a run of synchronous immediate attempts, then delayed attempts on a
 * shared scheduler with linearly growing intervals. Delayed tasks are keyed by URL plus request
 * hash in retryTasks, with their next pending run in scheduledFutures, and both maps are cleared
 * together when a task ends. executeRetry runs on scheduler threads, lowers the task's
 * pendingCount on each failure and reschedules itself until the count drops below zero. Each
 * immediate attempt reports to the callback, while delayed attempts report only their final
 * success or exhaustion.
 */
package com.bytedance.badger.network

import com.bytedance.badger.Badger
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.report.CompensateReason
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max

object NetworkRetryHandler {

    // 延迟重试调度器
    val scheduledExecutor: ScheduledExecutorService by lazy {
        // Threads come from RetryThreadFactory as daemons, and AbortPolicy makes a refused
        // schedule throw RejectedExecutionException, which scheduleRetry catches.
        ScheduledThreadPoolExecutor(4, RetryThreadFactory(), ThreadPoolExecutor.AbortPolicy()).apply {
            // 支持取消已调度的任务
            removeOnCancelPolicy = true
            // 设置最大线程数限制
            maximumPoolSize = 10
            // 设置线程存活时间
            setKeepAliveTime(60L, TimeUnit.SECONDS)
            // 允许核心线程超时
            allowCoreThreadTimeOut(true)
        }
    }
    /**
     * Holds one pending delayed task per taskId; executeRetry looks the task up here, so removing
     * an entry makes an already scheduled run return without sending.
     */
    private val retryTasks = ConcurrentHashMap<String, DelayedRetryTask>()
    /**
     * Future of the next scheduled run for each taskId, kept so a replaced task can cancel its
     * pending run.
     */
    private val scheduledFutures = ConcurrentHashMap<String, ScheduledFuture<*>>()
    val networkObserver by lazy {
        NetworkObserver(Badger.context.applicationContext)
    }

    // 存储网络监听器，key为taskId
    val networkListeners = ConcurrentHashMap<String, NetworkRetryEntry>()
    /**
     * Base delay for delayed retries, read from config once on first use, so later config changes
     * are not picked up.
     */
    private val initialRetryIntervalMs by lazy {
        BadgerConfig.reportUploadRetryWaitTime.millis
    }

    /**
     * 同步发送请求
     *
     * @param requestBundle 请求封包
     * @return 响应封包
     */
    fun sendRequestSync(requestBundle: RequestBundle): ResponseBundle {
        val netRequestInterface = BadgerCore.instance.netRequestInterface

        // Any throwable, Errors included, becomes a failed ResponseBundle with status -1 and the
        // throwable text as body, so callers only ever inspect the bundle.
        return try {
            netRequestInterface.doPostRequest(requestBundle)
        } catch (throwable: Throwable) {
            BadgerLog.error("BadgerNetworkRetryHandler", "sendRequestSync failed", throwable)
            ResponseBundle(isSuccess = false, status = -1, headers = emptyList(), body = throwable.toString())
        }
    }

    /**
     * 重试请求
     * @param requestBundle 重试的请求
     * @param immediateRetryCount 立即重试次数，为0时只请求一次
     * @param delayedRetryCount 延迟重试次数，为0时不进行延迟重试
     * @param callback 结果回调
     * @param compensateReason 补偿原因
     */
    fun retryOnFailure(
        requestBundle: RequestBundle,
        immediateRetryCount: Int,
        delayedRetryCount: Int,
        callback: Function6<Boolean, String, RequestBundle, ResponseBundle, RetryInfo, CompensateReason, Unit>,
        compensateReason: CompensateReason
    ) {
        // Negative counts throw IllegalArgumentException before any network check.
        require(immediateRetryCount >= 0) { "immediateRetryCount must be >= 0" }
        require(delayedRetryCount >= 0) { "delayedRetryCount must be >= 0" }

        // When NO_NET_COMPENSATE is listed in disableCompensationTypes, no connectivity wait is
        // registered and the request is attempted even while offline.
        val skipNetworkListener =
            BadgerConfig.disableCompensationTypes.contains(CompensateReason.NO_NET_COMPENSATE.code)
        val networkUnavailable = !NetworkObserver.isNetworkConnected(Badger.context.applicationContext)
        if (skipNetworkListener) {
            BadgerLog.warn(
                "BadgerNetworkRetryHandler",
                "onCompensate# forbid reigster network observer"
            )
        }
        if (networkUnavailable && !skipNetworkListener) {
            // The id combines the URL and the request's hashCode, so bundles matching on both
            // share one wait entry.
            val taskId = "${requestBundle.url}_${requestBundle.hashCode()}"
            // 网络恢复后重新执行本次重试
            (fun() {
                BadgerLog.info("BadgerNetworkRetryHandler", "network is available and callback, execute...")
                // The re-run passes NO_NET_COMPENSATE as reason, so its callbacks are tagged as
                // network compensation, and it repeats the connectivity check first.
                retryOnFailure(requestBundle, immediateRetryCount, delayedRetryCount, callback, CompensateReason.NO_NET_COMPENSATE)
            }).let {
                // 已有相同任务在等待网络时不重复注册
                if (networkListeners.containsKey(taskId)) {
                    return@let
                }
                val listener = NetworkRetryEntry(taskId, it)
                // Registration errors are swallowed; the method still returns below without
                // sending the request.
                try {
                    networkListeners[taskId] = listener
                    networkObserver.observe(listener)
                    BadgerLog.info(
                        "BadgerNetworkRetryHandler",
                        "Waiting for network: $taskId"
                    )
                } catch (ignore: Exception) {
                }
            }

            BadgerLog.warn("BadgerNetworkRetryHandler", "network is unavailable, register listener.")
            // Returns without invoking the callback; the caller hears nothing until the network
            // listener fires.
            return
        }

        // 执行立即重试
        if (immediateRetryCount >= 0) {
            // Runs immediateRetryCount + 1 attempts in a row on the calling thread; e.g.
            // immediateRetryCount 2 gives the first try, then ImmediateRetry(1, 1) and
            // ImmediateRetry(2, 0).
            repeat(immediateRetryCount + 1) { attempt ->
                val responseBundle = NetworkRetryHandler.sendRequestSync(requestBundle)
                val isFirstAttempt = attempt == 0

                val retryInfo = if (isFirstAttempt) {
                    // FirstTry is flagged true only when no retries of either kind will follow.
                    FirstTry(immediateRetryCount == 0 && delayedRetryCount == 0)
                } else {
                    ImmediateRetry(attempt, immediateRetryCount - attempt)
                }

                // Success needs both isSuccess and status 200; the first success reports and
                // returns, so no delayed retry is scheduled.
                if (responseBundle.isSuccess && responseBundle.status == 200) {
                    // A missing X-Tt-Logid header yields an empty log id.
                    val logId = responseBundle.headers.getFirst("X-Tt-Logid", true)?:""
                    callback.invoke(true, logId, requestBundle, responseBundle, retryInfo, compensateReason)
                    return
                } else {
                    // Each failed immediate attempt also reports false, so the callback can fire
                    // several times for one request.
                    callback.invoke(false, "", requestBundle, responseBundle, retryInfo, compensateReason)
                }
            }
        }
        // 执行延时重试，最起码要延时一次
        if (delayedRetryCount <= 0) {
            BadgerLog.warn("BadgerNetworkRetryHandler", "addDelayedRetryTask: delayedRetryCount must be > 0")
            return
        }

        val taskId = "${requestBundle.url}_${requestBundle.hashCode()}"

        // 取消已存在的相同任务
        val existingTask = retryTasks.remove(taskId)
        val existingFuture = scheduledFutures.remove(taskId)
        existingFuture?.cancel(false)
        if (existingTask != null) {
            BadgerLog.debug("BadgerNetworkRetryHandler", "Cancelled retry task: $taskId")
        }

        val task = DelayedRetryTask(
            requestBundle = requestBundle,
            immediateRetryCount = immediateRetryCount,
            retryCount = delayedRetryCount,
            callback = callback,
            addedTime = System.currentTimeMillis()
        )

        retryTasks[taskId] = task
        BadgerLog.debug(
            "BadgerNetworkRetryHandler",
            "Added retry task: $taskId, retryCount: $delayedRetryCount"
        )
        // Lowering pendingCount here counts the first scheduled attempt up front, so the count
        // holds the retries still left after it.
        task.pendingCount.decrementAndGet()
        // The first delayed attempt waits one base interval.
        scheduleRetry(taskId, computeDelay(1))
    }

    private fun computeDelay(attempt: Int): Long {
        // Delay grows linearly with the attempt number, with values below 1 clamped to 1; e.g.
        // with a 2000 ms base, attempts 0, 1 and 3 give 2000, 2000 and 6000 ms.
        return max(1, attempt) * initialRetryIntervalMs.toLong()
    }

    private fun scheduleRetry(taskId: String, delayMillis: Long) {
        try {
            val future = scheduledExecutor.schedule(
                Runnable { executeRetry(taskId) },
                delayMillis,
                TimeUnit.MILLISECONDS
            )
            // put returns the previous future for this id, which is cancelled so only the newest
            // schedule stays pending.
            scheduledFutures.put(taskId, future)?.cancel(false)
        } catch (e: RejectedExecutionException) {
            // If the scheduler refuses the run, the task is dropped and its callback is never
            // invoked.
            BadgerLog.error("BadgerNetworkRetryHandler", "Failed to schedule retry task: $taskId", e)
            retryTasks.remove(taskId)
        }
    }

    fun executeRetry(taskId: String) {
        val retryTask = retryTasks[taskId]
        // A missing entry means the task was replaced, finished or dropped after this run was
        // scheduled, so nothing is sent.
        if (retryTask == null) {
            BadgerLog.warn("BadgerNetworkRetryHandler", "RetryTask not found: $taskId, might be cancelled")
            return
        }
        BadgerLog.debug("BadgerNetworkRetryHandler", "Executing retry: $taskId, remaining: ${retryTask.pendingCount.get()}")
        val responseBundle = sendRequestSync(retryTask.requestBundle)
        val isSuccess = responseBundle.isSuccess && responseBundle.status == 200
        // The done and remaining counts are taken from pendingCount before this attempt's failure
        // decrement below.
        val retryInfo = DelayedRetry(retryTask.immediateRetryCount, retryTask.retryCount - retryTask.pendingCount.get(), retryTask.pendingCount.get())
        if (isSuccess) {
            // 成功，移除任务
            if (retryTasks.remove(taskId, retryTask)) {
                scheduledFutures.remove(taskId)
            }
            val logId = responseBundle.headers.getFirst("X-Tt-Logid") ?: ""
            BadgerLog.info("BadgerNetworkRetryHandler", "Retry succeeded: $taskId")
            // Delayed outcomes always report NOT_COMPENSATE, whatever reason was passed to
            // retryOnFailure.
            retryTask.callback.invoke(true, logId, retryTask.requestBundle, responseBundle, retryInfo, CompensateReason.NOT_COMPENSATE)
        } else {
            // 失败，减少计数
            val newCount = retryTask.pendingCount.decrementAndGet()
            // The task ends only when pendingCount goes negative, that is on the first failure
            // after it had reached zero.
            if (newCount < 0) {
                // 重试完成，移除任务
                if (retryTasks.remove(taskId, retryTask)) {
                    scheduledFutures.remove(taskId)
                }
                BadgerLog.error("BadgerNetworkRetryHandler", "Retry exhausted: $taskId")
                retryTask.callback.invoke(false, "", retryTask.requestBundle, responseBundle, retryInfo, CompensateReason.NOT_COMPENSATE)
            } else {
                // The next delay uses the delayed attempts made so far; e.g. retryCount 3 with
                // pendingCount now 1 gives computeDelay(2), twice the base interval.
                val delayTime = computeDelay(retryTask.retryCount - retryTask.pendingCount.get())
                BadgerLog.warn("BadgerNetworkRetryHandler", "Retry failed: $taskId, will retry after ${delayTime}ms, remaining: ${retryTask.pendingCount}")
                scheduleRetry(taskId, delayTime)
            }
        }
    }
}
