/*
 * Fallback policy for stages with no registered strategy: no delay, no minimum interval, frequency
 * check on, and no upload when the full collect timeout passes.
 */
package com.bytedance.badger.report

import com.bytedance.badger.config.BadgerConfig

/**
 * 缺省策略（兜底）
 * 用于未注册的阶段。
 */
object DefaultStrategy : ReportStrategy() {
    override fun createPolicy(ctx: UnifiedReportContext): ReportPolicy = ReportPolicy(
        delayMs = 0,
        minIntervalMs = 0,
        timeoutMs = BadgerConfig.detectorFullCollectTimeout.millis,
        shouldCheckFreq = true,
        doUploadWhenTimeout = false,
        sceneId = 16,
    )
}
