/*
 * Policy for manual triggers: frequency check on, zero minimum interval, full collect timeout, the
 * default request, and the same scene id as DefaultStrategy.
 */
package com.bytedance.badger.report

import com.bytedance.badger.config.BadgerConfig

/**
 * 用户手动触发策略
 * - 无延迟
 * - 无超时兜底
 */
object ManualStrategy : ReportStrategy() {
    override fun createPolicy(ctx: UnifiedReportContext): ReportPolicy = ReportPolicy(
        delayMs = 0,
        minIntervalMs = 0,
        timeoutMs = BadgerConfig.detectorFullCollectTimeout.millis,
        shouldCheckFreq = true,
        doUploadWhenTimeout = false,
        sceneId = 16,
    )
}
