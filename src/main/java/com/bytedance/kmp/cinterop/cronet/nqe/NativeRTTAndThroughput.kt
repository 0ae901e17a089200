package com.bytedance.kmp.cinterop.cronet.nqe

/**
 * Native 层数据类，无 ObjC 注解
 */
data class NativeRTTAndThroughput(
    val httpRttMs: Int,
    val transportRttMs: Int,
    val downstreamThroughputKbps: Int
)
