// Stand-in for the maker's shared-code network SDK: a request ready to send.
package com.bytedance.kmp.network.requet

import com.bytedance.kmp.network.KmpRequestMetrics
import okio.BufferedSink

class Request(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: RequestBody? = null,
    val reqContext: RequestContext = RequestContext(),
    val kmpRequestMetrics: KmpRequestMetrics = KmpRequestMetrics(),
)

/** A body that writes itself to the sink it is sent through. */
abstract class RequestBody {
    abstract fun contentType(): String?

    abstract fun writeTo(sink: BufferedSink?)
}

fun String.toRequestBody(contentType: String?): RequestBody = object : RequestBody() {
    override fun contentType(): String? = contentType

    override fun writeTo(sink: BufferedSink?) {
        sink?.writeUtf8(this@toRequestBody)
    }
}
