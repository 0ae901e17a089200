/*
 * Runs as a plain function object. It optionally sleeps for delayMillis and refreshes the login
 * request's timestamp and device id when the stage is recollect. It then collects and sends the
 * report to /passport/dtrait/sinr/ without compensation, using the configured full-collect
 * timeout. A Throwable from collection is caught and reported to BadgerMonitor along with how long
 * the attempt ran.
 */
package com.bytedance.badger.network

import android.os.SystemClock
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.report.CompensateReason

/**
 * 延迟收集 Badger 报告并发送登录请求任务
 *
 *
 * @param delayMillis 延迟时间（毫秒），0 表示立即执行
 * @param stage 触发阶段
 * @param loginRequest 登录请求对象
 */
internal class DelayedLoginRequestTask(
    private val delayMillis: Long,
    private val stage: TriggerStage,
    private val loginRequest: LoginBadgerRequest
) : () -> Unit {

    override fun invoke() {
        // 延迟执行
        if (delayMillis > 0) {
            // Holds the running thread for the whole delay; a value of 0 or below skips the sleep.
            Thread.sleep(delayMillis)
        }

        // Only recollect refreshes these two fields; other stages send the request as it was
        // built.
        if (stage == TriggerStage.recollect) {
            loginRequest.timestamp = System.currentTimeMillis()
            loginRequest.deviceId = BadgerCore.instance.deviceId
        }

        // Both clocks are read because elapsedRealtime counts deep sleep and uptimeMillis does
        // not, so comparing the two durations shows time the device spent asleep.
        val startElapsedRealtimeMs = SystemClock.elapsedRealtime()
        val startUptimeMs = SystemClock.uptimeMillis()
        val timeoutMs = BadgerConfig.detectorFullCollectTimeout.millis.toInt()

        try {
            ReportCollector.collectReport(
                request = loginRequest,
                path = "/passport/dtrait/sinr/",
                timeout = timeoutMs,
                triggerStage = stage,
                fromUpdate = false,
                compensateType = CompensateReason.NOT_COMPENSATE,
            )

        } catch (t: Throwable) {
            val elapsedMs = SystemClock.elapsedRealtime() - startElapsedRealtimeMs
            val uptimeElapsedMs = SystemClock.uptimeMillis() - startUptimeMs
            // 失败时上报异常监控
            BadgerMonitor.reportException(
                triggerStage = stage,
                exception = t,
                timeout = timeoutMs,
                collectDuration = elapsedMs,
                uptimeDuration = uptimeElapsedMs,
                request = loginRequest
            )
        }
    }
}
