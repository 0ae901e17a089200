/*
 * Carries HTTP and transport round-trip times in milliseconds plus downstream throughput in kbps.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

data class RTTAndThroughputBridge(
    val httpRttMs: Int,
    val transportRttMs: Int,
    val downstreamThroughputKbps: Int
)
