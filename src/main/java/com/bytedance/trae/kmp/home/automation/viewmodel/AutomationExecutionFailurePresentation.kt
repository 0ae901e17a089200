package com.bytedance.trae.kmp.home.automation.viewmodel

/**
 * 自动化执行失败统一展示语义。
 */
sealed interface AutomationExecutionFailurePresentation {
    /** 未知失败原因。 */
    data object Unknown : AutomationExecutionFailurePresentation

    /** 执行环境沙箱失败。 */
    data object SandboxFailed : AutomationExecutionFailurePresentation

    /** 模型调用失败。 */
    data object ModelError : AutomationExecutionFailurePresentation

    /** worker 会话失败。 */
    data object SessionFailed : AutomationExecutionFailurePresentation

    /** token 过期。 */
    data object TokenExpired : AutomationExecutionFailurePresentation

    /** 并发受限重试时 token 过期。 */
    data object ParallelLimitedTokenExpired : AutomationExecutionFailurePresentation

    /** 自动化执行没有有效 entitlement。 */
    data object NoEntitlement : AutomationExecutionFailurePresentation

    /** 自动化执行额度耗尽。 */
    data object QuotaExhausted : AutomationExecutionFailurePresentation

    /** 当前不在活动时间内。 */
    data object NotInActivityTime : AutomationExecutionFailurePresentation

    /** 内容触发敏感词或安全策略。 */
    data object SensitiveContent : AutomationExecutionFailurePresentation

    /** Prompt 过长。 */
    data object PromptTooLong : AutomationExecutionFailurePresentation

    /** 自动化日限额耗尽。 */
    data object DailyLimitReached : AutomationExecutionFailurePresentation

    /** 自动化并行任务达到上限。 */
    data class ParallelLimitedExhausted(
        /** 并发上限。 */
        val limit: Int,
    ) : AutomationExecutionFailurePresentation

    /** 并发受限重试时首条重试失败。 */
    data class ParallelLimitedFirstFailure(
        /** 运行中的数量。 */
        val running: Int,
        /** 并发上限。 */
        val limit: Int,
    ) : AutomationExecutionFailurePresentation

    /** 并发受限的重试已被取代。 */
    data object ParallelLimitedSuperseded : AutomationExecutionFailurePresentation

    /** 并发受限的重试超时。 */
    data object ParallelLimitedTimeout : AutomationExecutionFailurePresentation

    /** 达到并发上限。 */
    data class ParallelLimited(
        /** 并发上限。 */
        val limit: Int,
    ) : AutomationExecutionFailurePresentation

    /** 执行超时。 */
    data object ExecutionTimeout : AutomationExecutionFailurePresentation

    /** worker 离线。 */
    data object WorkerOffline : AutomationExecutionFailurePresentation

    /** 原始失败原因。 */
    data class Raw(val reason: String) : AutomationExecutionFailurePresentation
}
