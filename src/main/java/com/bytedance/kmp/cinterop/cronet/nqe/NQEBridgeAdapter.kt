/*
 * Converts bridge-side network quality records into the platform-neutral Native data classes by
 * copying each field by name, with no scaling, rounding or validation.
 */
package com.bytedance.kmp.cinterop.cronet.nqe

import com.bytedance.kmp.cinterop.cronet.bridge.PacketLostStatsBridge
import com.bytedance.kmp.cinterop.cronet.bridge.RTTAndThroughputBridge

fun RTTAndThroughputBridge.toNative(): NativeRTTAndThroughput {
    return NativeRTTAndThroughput(
        httpRttMs = httpRttMs,
        transportRttMs = transportRttMs,
        downstreamThroughputKbps = downstreamThroughputKbps
    )
}

/**
 * Copies the protocol code and the upstream and downstream loss rates with their variances
 * unchanged.
 */
fun PacketLostStatsBridge.toNative(): NativePacketLostStats {
    return NativePacketLostStats(
        protocol = protocol,
        upstreamLossRate = upstreamLossRate,
        upstreamLossRateVariance = upstreamLossRateVariance,
        downstreamLossRate = downstreamLossRate,
        downstreamLossRateVariance = downstreamLossRateVariance,
    )
}
