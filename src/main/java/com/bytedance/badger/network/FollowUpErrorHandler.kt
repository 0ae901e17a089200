/*
 * Error callback for a follow-up request. It logs the throwable under the BadgerNetworkHandler tag
 * and reports it to BadgerMonitor for the stored stage and login request. Timeout and durations
 * are passed as zero.
 */
package com.bytedance.badger.network

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.monitor.TriggerStage

/**
 * 后续请求错误处理
 */
internal class FollowUpErrorHandler(
    private val stage: TriggerStage,
    private val loginRequest: LoginBadgerRequest,
) : Function1<Throwable, Unit> {
    override fun invoke(exception: Throwable) {
        BadgerLog.error("BadgerNetworkHandler", "sendFollowUpRequest - failed to send follow-up request", exception)
        // 上报异常监控
        BadgerMonitor.reportException(
            triggerStage = stage,
            exception = exception,
            timeout = 0,
            collectDuration = 0L,
            uptimeDuration = 0L,
            request = loginRequest,
        )
    }
}
