/*
 * Supplies the request and policy used after login. The request is a LoginBadgerRequest carrying
 * the current time and both trigger fields, and the policy's minimum interval comes from the login
 * state pair.
 */
package com.bytedance.badger.report

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.utils.MurmurHash3

/**
 * 登录后策略
 * 负责在登录成功后的上报时机与频控逻辑。
 */
object LoginFinishedStrategy : ReportStrategy() {

    /**
     * 缓存一次，保证连续调用返回同一个对象。
     */
    private val intervalPair = (LoginStatePairKt.loginStatePair(ReportManager.mode) as Pair<Long, Long>)

    // 构造一个最简登录上报 Request（loginState 为 deviceId 的哈希）
    override fun buildRequest(ctx: UnifiedReportContext): BadgerRequest {
        val deviceId = BadgerCore.instance.deviceId
        // toUInt keeps the key non-negative: an Int hash of -1 becomes "4294967295".
        val preLoginUserId = MurmurHash3.hash(deviceId.toByteArray()).toUInt().toString()
        return LoginBadgerRequest(
            challengeKey = preLoginUserId,
            sceneId = ctx.sceneId,
            deviceId = deviceId,
            timestamp = System.currentTimeMillis(),
            triggerPath = ctx.triggerPath,
            triggerLogid = ctx.triggerLogid,
        )
    }

    /**
     * The interval is the pair's second value, read from ReportManager.mode once when this object
     * initializes, so later mode changes do not alter it.
     */
    override fun createPolicy(ctx: UnifiedReportContext): ReportPolicy = ReportPolicy(
        delayMs = 0,
        minIntervalMs = intervalPair.second,
        timeoutMs = BadgerConfig.detectorFullCollectTimeout.millis,
        shouldCheckFreq = true,
        doUploadWhenTimeout = false,
        sceneId = 15,
    )
}
