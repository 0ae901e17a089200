/*
 * Bundles one time reading: computed time, server time, an int source, flag bits and the config.
 */
package com.bytedance.sdk.account.time

data class GetTimeResult(
        val timeMillis: Long,              // 获取到的实时时间
        val serverTimeMillis:Long,         // 当前的服务器时间
        val timeSource:Int,
        val flags:Int,                     // 标志位
        val config: RealTimeManagerConfig
)
