package com.bytedance.kmp.cinterop.cronet.nqe

/**
 * 平台无关的数据类，不使用 @ObjCName
 */
data class NativePacketLostStats(
    val protocol: Int,
    val upstreamLossRate: Double,
    val upstreamLossRateVariance: Double,
    val downstreamLossRate: Double,
    val downstreamLossRateVariance: Double
)
