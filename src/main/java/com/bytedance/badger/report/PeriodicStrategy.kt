/*
 * Builds the recurring periodic policy with no delay, the full collect timeout and no upload on
 * timeout.
 */
package com.bytedance.badger.report

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.config.BadgerConfig

/**
 * 定时上报策略
 * 只负责生成一次定时派发任务的策略参数，频控间隔按登录状态区分。
 */
object PeriodicStrategy : ReportStrategy() {

    override fun createPolicy(ctx: UnifiedReportContext): ReportPolicy {
        // Login state is read on each call, so the interval follows logins and logouts between
        // runs.
        val minIntervalMs = if (BadgerCore.instance.isLogin) {
            BadgerConfig.badgerLoginReportInterval.millis
        } else {
            BadgerConfig.badgerNotLoginReportInterval.millis
        }
        return ReportPolicy(
            delayMs = 0,
            minIntervalMs = minIntervalMs,
            timeoutMs = BadgerConfig.detectorFullCollectTimeout.millis,
            shouldCheckFreq = true,   // 需要频控检查
            doUploadWhenTimeout = false, // 超时不上报
            sceneId = 16,
        )
    }
}
