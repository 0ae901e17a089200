package com.bytedance.android.sdk.bdticketguard

/**
 * @param responseParam [ResponseParam] 对象
 * @param logid 本次请求的响应logid
 * @param timing 时间戳
 */
open class ResponseContent<P : ResponseParam<*>>(
    val responseParam: P,
    val logid: String,
    val timing: Long = System.currentTimeMillis()
)
