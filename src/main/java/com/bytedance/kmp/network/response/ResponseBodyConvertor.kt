/*
 * Turns a possibly null response body into an optional typed value.
 */
package com.bytedance.kmp.network.response

interface ResponseBodyConvertor<T> {
    suspend fun convert(responseBody: ResponseBody?): T?
}
