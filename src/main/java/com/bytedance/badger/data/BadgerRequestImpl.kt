package com.bytedance.badger.data

/**
 * Badger 请求参数实现
 */
data class BadgerRequestImpl(
    override val challengeKey: String,
    override val sceneId: Int,
    override val deviceId: String,
    override val timestamp: Long = System.currentTimeMillis(),
    override val triggerPath: String = ""
) : BadgerRequest
