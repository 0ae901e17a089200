package com.bytedance.android.sdk.bdticketguard

import android.util.Pair

/**
* 请求baseContent
* @param timing 请求的time**/
open class RequestContent<P : RequestParam>(
    val requestParam: P,
    val headers: List<Pair<String, String>>?,
    val requestContext: RequestContext?,
    val timing: Long = System.currentTimeMillis()
)
