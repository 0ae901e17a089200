/*
 * Stops a parsed business body from counting as success when the HTTP status is not 200.
 */
package com.bytedance.trae.im.service

import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.HttpDataResult

private fun <T> TraeHttpConnection.RawBizCallResult<T>.toHttpResultPreservingBizError(): HttpDataResult<T> {
    val result = this.result
    val httpCode = ssResponse?.code()
    // 透传 HTTP 非 200 带 BizResponse body 的情况
    if (result is HttpDataResult.Success<T> && httpCode != null && httpCode != 200) {
        return HttpDataResult.Error(
            code = result.bizResp.code.toInt(),
            message = result.bizResp.message ?: result.bizResp.msg ?: "Empty response body",
            throwable = null,
        )
    }
    return result
}
