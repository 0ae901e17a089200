/*
 * Maps each trigger stage to its strategy; the map is fixed when the object initializes.
 */
package com.bytedance.badger.report

import com.bytedance.badger.monitor.TriggerStage

/**
 * 策略注册中心
 * 用于将 TriggerStage 映射到具体的 ReportStrategy。
 * 这里定义了阶段到策略的映射关系。
 */
object StrategyRegistry {

    // 阶段到策略的映射表
    private val stageStrategies: Map<TriggerStage, ReportStrategy> = mapOf(
        TriggerStage.periodic_first to PeriodicFirstStrategy,
        TriggerStage.periodic to PeriodicStrategy,
        TriggerStage.login_finished to LoginFinishedStrategy,
        TriggerStage.manual to ManualStrategy,
    )

    // 根据 stage 找策略，未注册的阶段使用缺省策略
    fun strategyFor(stage: TriggerStage): ReportStrategy {
        // Any stage not listed, such as TriggerStage.login, gets DefaultStrategy rather than null.
        return stageStrategies[stage] ?: DefaultStrategy
    }
}
