/*
 * Hook that inspects a BizResponse for a request path and returns a Boolean.
 */
package com.bytedance.trae.network

import com.bytedance.trae.network.response.BizResponse

interface IApiRespInterceptor {
    fun <T> intercept(path: String, bizResp: BizResponse<T>): Boolean
}
