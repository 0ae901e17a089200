/*
 * Covariant in T, so Error can stand in for a result of any type.
 */
package com.bytedance.trae.network.response

import com.bytedance.retrofit2.SsResponse

/** A call's outcome: the business envelope (and the HTTP response when known), or an error code. */
sealed class HttpDataResult<out T> {
    /**
     * Null when the HTTP response is not known; safeCall always leaves it null.
     */
    data class Success<T>(val bizResp: BizResponse<T>, val ssResponse: SsResponse<*>? = null) : HttpDataResult<T>()

    /**
     * Extends HttpDataResult<Nothing>, which, with out T, fits any HttpDataResult<T>.
     */
    data class Error(val code: Int, val message: String, val throwable: Throwable?) : HttpDataResult<Nothing>() {
        /** The message, under the name most callers read it by. */
        val msg: String get() = message
    }
}
