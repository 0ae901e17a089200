package com.bytedance.badger.dtrait.api

/**
 * The outcome of a dtrait call. Only success and signal have no default, so every construction
 * must supply both. timeoutMs is the one var, so it can change after construction.
 */
data class BadgerDtraitResult(
    val success: Boolean,
    val payload: String? = null,
    val sceneId: Int = 0,
    val isFull: Boolean = false,
    val factorCount: Int = 0, //请求的因子个数
    val totalFeatureCount: Int = 0, //特征总个数
    val collectedFeatureCount: Int = 0, //收集到的特征个数
    var timeoutMs: Int = 0, //输入的超时时间
    val costMs: Int = 0, // 实际收集耗时
    val errorMessage: String = "",
    val signal: String, //收集结果
    val deviceId: String = ""
)
