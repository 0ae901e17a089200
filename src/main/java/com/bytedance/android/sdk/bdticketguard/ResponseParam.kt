package com.bytedance.android.sdk.bdticketguard

import android.util.Pair

/**
 * @param requestContent 请求的 [RequestContent] 对象
 * @param responseHeaders 本次请求的响应头
 * @param timing 时间戳
 */
open class ResponseParam<C : RequestContent<*>>(
    val requestContent: C,
    val responseHeaders: List<Pair<String, String>>,
    val timing: Long = System.currentTimeMillis()
)
