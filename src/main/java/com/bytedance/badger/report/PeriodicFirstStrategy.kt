/*
 * Builds the first periodic policy from the login state, uploading even on timeout and using the
 * first report timeout.
 */
package com.bytedance.badger.report

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.config.BadgerConfig

/**
 * 首次定时上报策略
 * 按当前登录状态更新 ReportManager.mode 并据此取延迟与频控间隔。
 */
object PeriodicFirstStrategy : ReportStrategy() {

    override fun createPolicy(ctx: UnifiedReportContext): ReportPolicy {
        // Writing ReportManager.mode here is a side effect that every later reader of mode sees.
        ReportManager.mode = if (BadgerCore.instance.isLogin) LoginState.LOGGED_IN else LoginState.NOT_LOGGED_IN
        val (delayMs, minIntervalMs) = (LoginStatePairKt.loginStatePair(ReportManager.mode) as Pair<Long, Long>)
        return ReportPolicy(
            delayMs = delayMs,
            minIntervalMs = minIntervalMs,
            timeoutMs = BadgerConfig.badgerFirstReportTimeout.millis,
            shouldCheckFreq = true,
            doUploadWhenTimeout = true,
            sceneId = 23,
        )
    }
}
