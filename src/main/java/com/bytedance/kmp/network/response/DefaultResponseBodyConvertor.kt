/*
 * Passes the response body through unchanged, keeping null as null.
 */
package com.bytedance.kmp.network.response

class DefaultResponseBodyConvertor : ResponseBodyConvertor<ResponseBody> {
    override suspend fun convert(responseBody: ResponseBody?) = responseBody
}
