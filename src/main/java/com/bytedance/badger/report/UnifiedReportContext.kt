package com.bytedance.badger.report

import com.bytedance.badger.monitor.TriggerStage

/**
 * 统一的上报上下文数据类
 * 由调用方构造，包含上报决策所需的信息。
 */
data class UnifiedReportContext(
    val stage: TriggerStage,
    val sceneId: Int,
    val isFirstReport: Boolean = false,
    val compensateType: CompensateReason = CompensateReason.NOT_COMPENSATE,
    val triggerPath: String = "",
    val triggerLogid: String = "",
)
