/*
 * Base class for every stage strategy. Subclasses must supply createPolicy, and may replace the
 * default request built from the device id and the context.
 */
package com.bytedance.badger.report

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.BadgerRequestImpl
import com.bytedance.badger.utils.MurmurHash3

/**
 * 上报策略接口
 *
 * 根据 UnifiedReportContext 为不同的 TriggerStage 提供请求与策略参数。
 */
abstract class ReportStrategy {

    /**
     * 根据统一上报上下文构建一次上报请求对象。
     * - 默认：BadgerRequestImpl，loginState 为 deviceId 的哈希；
     * - 登录后策略覆盖为 LoginBadgerRequest。
     */
    open fun buildRequest(
        ctx: UnifiedReportContext,
    ): BadgerRequest {
        val deviceId = BadgerCore.instance.deviceId
        // The device id hash becomes challengeKey, and toUInt turns it into an unsigned decimal
        // string.
        val preLoginUserId = MurmurHash3.hash(deviceId.toByteArray()).toUInt().toString()
        // The request's sceneId comes from ctx, not from the value createPolicy returns.
        val sceneId = ctx.sceneId
        return BadgerRequestImpl(
            challengeKey = preLoginUserId,
            sceneId = sceneId,
            deviceId = deviceId,
            triggerPath = ctx.triggerPath,
        )
    }

    /**
     * 构建本次上报的策略参数。
     */
    abstract fun createPolicy(ctx: UnifiedReportContext): ReportPolicy

}
