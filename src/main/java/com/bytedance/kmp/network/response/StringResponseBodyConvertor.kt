/*
 * Reads the whole response body as UTF-8 text, or null.
 */
package com.bytedance.kmp.network.response

class StringResponseBodyConvertor : ResponseBodyConvertor<String> {
    override suspend fun convert(
        responseBody: ResponseBody?
    ): String? = responseBody?.string()
}
