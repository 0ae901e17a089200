/*
 * Sends a POST request whose body is supplied by the caller, after appending the queries to the
 * URL and defaulting missing headers and context. Asking for Response returns the executed
 * response as is. For any other type, the body goes through either the context's converter or one
 * made from the reified type. Decode timing is then recorded and the metrics are reported.
 */
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.Request
import com.bytedance.kmp.network.requet.RequestBody
import com.bytedance.kmp.network.requet.RequestContext
import com.bytedance.kmp.network.response.Response
import com.bytedance.kmp.network.response.ResponseBodyConvertorFactory
import kotlin.reflect.typeOf

internal suspend inline fun <reified T> KmpNetworkManagerImpl.postStringInlined(
    url: String,
    queries: Map<String, String>?,
    header: Map<String, String>?,
    requestBody: RequestBody,
    requestContext: RequestContext?,
): T? {
    val kmpRequestMetrics = KmpRequestMetrics()
    kmpRequestMetrics.recordRequestStartTime()
    val request = Request(
        UrlEncoderUtil.appendUnEncodedQueryToUrl(url, queries),
        "POST",
        header ?: emptyMap(),
        requestBody,
        requestContext ?: RequestContext(),
        kmpRequestMetrics,
    )

    // Only a T of exactly Response matches, because the check compares erased Java classes.
    return if (T::class.java == Response::class.java) {
        execute(request) as T?
    } else {
        request.kmpRequestMetrics.recordRequestStartTime()
        val response = execute(request, false)
        request.kmpRequestMetrics.recordResponseDecodeStartTime()
        // An explicit converter on the request context is preferred; otherwise the factory builds
        // one from the full type, generics included.
        val convertor =
            request.reqContext.responseBodyConvertor ?: ResponseBodyConvertorFactory.create(typeOf<T>())
        // A missing body decodes to null; metrics are still reported.
        val body = response.body?.let { convertor.convert(it) }
        request.kmpRequestMetrics.recordResponseDecodeEndTime()
        // Reported only after decoding finishes, so both decode timestamps are already set.
        request.kmpRequestMetrics.recordRequestEndTimeAndReport(request, response)
        body as T?
    }
}
