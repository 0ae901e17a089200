package com.bytedance.sdk.account.time

/**
 * 记录校准结果
 */
data class CalibrationRecord(
        val serverTimeMillis:Long = 0,               // 缓存服务器时间
        val systemTimeMillis:Long = 0,               // 校准结果时系统时间
        val elapsedRealTimeMillis:Long = 0,          // 系统 boot time
        val systemBootTimes: Int = -1,               // 系统 boot 次数
)
