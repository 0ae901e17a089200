package com.ss.android.token

import com.bytedance.sdk.account.utils.findFirst

/**
 * Equality covers every field, including the mutable header lists, so mutating a list changes
 * equality.
 */
data class ResponseData(
    val url: String,//请求url
    val path: String,//请求path
    val requestStartTime: Long,//请求开始时间
    val originalRequestHeaders: MutableList<TTTokenHeader>?,//初始request携带的header
    val responseHeaders: MutableList<TTTokenHeader>?,//response返回的header
    val isSuccess: Boolean,//是否成功
    val responseCode: Int,
    val body: Any?,
    val isMainProcess: Boolean,
    /**
     * non-null if bypassed standard token interception.
     * The value means the reason of the bypass.
     */
    val standardTokenBlockerBypassReason: String? = null,
    /**
     * State of the token seen by the standard token blocker, -1 by default.
     */
    val standardTokenBlockerTokenState: Int = -1
) {
    /**
     * Returns null when no response headers were captured.
     */
    fun getLogId(): String? {
        return responseHeaders?.findFirst("x-tt-logid")
    }
}
