/*
 * Builds and runs a POST request. Queries are appended to the URL, and null headers or context
 * become empty defaults. The caller's reified type picks the result. Response returns the raw
 * execute result. Any other type is decoded from the response body with a converter, and decode
 * timing is recorded before the metrics are reported with the response.
 */
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.Request
import com.bytedance.kmp.network.requet.RequestBody
import com.bytedance.kmp.network.requet.RequestContext
import com.bytedance.kmp.network.response.Response
import com.bytedance.kmp.network.response.ResponseBodyConvertorFactory
import kotlin.reflect.typeOf

internal suspend inline fun <reified T> KmpNetworkManagerImpl.postRequest(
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

    // The check compares erased classes, so only a T of exactly Response returns the undecoded
    // result.
    return if (T::class.java == Response::class.java) {
        execute(request) as T
    } else {
        // This is the same metrics object created above, read back from the request.
        val kmpRequestMetrics = request.kmpRequestMetrics
        kmpRequestMetrics.recordRequestStartTime()
        val response = execute(request, false)
        kmpRequestMetrics.recordResponseDecodeStartTime()

        // A context-supplied converter overrides the one derived from typeOf<T>(), which keeps
        // generic arguments such as Map<String, Item>.
        val convertor = request.reqContext.responseBodyConvertor
            ?: ResponseBodyConvertorFactory.create(typeOf<T>())
        // A missing body decodes to null; metrics are still reported.
        val body = response.body?.let { convertor.convert(it) }

        kmpRequestMetrics.recordResponseDecodeEndTime()
        request.kmpRequestMetrics.recordRequestEndTimeAndReport(request, response)

        body as T?
    }
}
