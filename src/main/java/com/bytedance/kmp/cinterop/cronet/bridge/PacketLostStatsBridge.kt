package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Packet loss rates the network stack reports for one protocol.
 */
data class PacketLostStatsBridge(
    val protocol: Int,
    val upstreamLossRate: Double,
    val upstreamLossRateVariance: Double,
    val downstreamLossRate: Double,
    val downstreamLossRateVariance: Double
)
