package com.bytedance.badger.report

/**
 * 上报策略参数
 * 包含：
 *  - 本次上报所需的 sceneId
 *  - 延迟时间 delayMs
 *  - 最小上报间隔 minIntervalMs
 *  - 具体超时时间 timeoutMs
 *  - 是否需要进行频控检查
 *  - 超时时是否仍然上报
 */
data class ReportPolicy(
    val delayMs: Long,
    val minIntervalMs: Long,
    val timeoutMs: Long,
    val shouldCheckFreq: Boolean,
    val doUploadWhenTimeout: Boolean,
    val sceneId: Int,
    val triggerPath: String = "",
    val triggerLogid: String = "",
)
