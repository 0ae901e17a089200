package com.bytedance.sdk.account.time

/**
 * 提供服务器时间
 */
interface ITimeProvider {

    // 服务器时间
    fun getServerTimeMillis(): Long
}
