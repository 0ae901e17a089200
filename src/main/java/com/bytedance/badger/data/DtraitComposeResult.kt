package com.bytedance.badger.data

/**
 * Dtrait组合结果数据类
 *
 * @param ret             返回码
 * @param factorCount     因子数量
 * @param totalFeatureCount  总特征数量
 * @param collectedFeatureCount 收集到的特征数量
 * @param timeoutMs       超时时间（毫秒）
 * @param costMs          耗时（毫秒）
 * @param message         消息描述
 */
data class DtraitComposeResult(
    val ret: Int,
    val lowSuccess: Boolean,
    val highSuccess: Boolean,
    val factorCount: Int,
    val totalFeatureCount: Int,
    val collectedFeatureCount: Int,
    val timeoutMs: Int,
    val costMs: Int,
    val message: String
)
