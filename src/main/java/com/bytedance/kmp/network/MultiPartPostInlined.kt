/*
 * Builds a POST request by appending the queries to the URL and replacing absent headers or
 * context with empty defaults, then runs it through execute. A caller that asks for Response gets
 * the response back undecoded. Any other type is decoded from the body, and decode and end times
 * are recorded before the metrics are reported.
 */
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.Request
import com.bytedance.kmp.network.requet.RequestBody
import com.bytedance.kmp.network.requet.RequestContext
import com.bytedance.kmp.network.response.Response
import com.bytedance.kmp.network.response.ResponseBodyConvertorFactory
import kotlin.reflect.typeOf

internal suspend inline fun <reified T> KmpNetworkManagerImpl.multiPartPostInlined(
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

    // The comparison uses erased classes, so only a T of exactly Response takes this branch.
    return if (T::class.java == Response::class.java) {
        execute(request) as T?
    } else {
        request.kmpRequestMetrics.recordRequestStartTime()
        val response = execute(request, false)
        request.kmpRequestMetrics.recordResponseDecodeStartTime()
        // A converter set on the request context wins; otherwise one is built from the full
        // reified type, so List<Item> keeps its element type.
        val convertor = request.reqContext.responseBodyConvertor ?: ResponseBodyConvertorFactory.create(typeOf<T>())
        // A missing body decodes to null; metrics are still reported.
        val body = response.body?.let { convertor.convert(it) }
        request.kmpRequestMetrics.recordResponseDecodeEndTime()
        // Runs after both decode timestamps are set, together with the response.
        request.kmpRequestMetrics.recordRequestEndTimeAndReport(request, response)

        body as T?
    }
}
