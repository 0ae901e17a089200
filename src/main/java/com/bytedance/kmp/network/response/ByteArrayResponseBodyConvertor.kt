/*
 * Converts a response body into its full byte array, or null.
 */
package com.bytedance.kmp.network.response

class ByteArrayResponseBodyConvertor : ResponseBodyConvertor<ByteArray> {
    override suspend fun convert(responseBody: ResponseBody?): ByteArray? =
        responseBody?.bytes()
}
