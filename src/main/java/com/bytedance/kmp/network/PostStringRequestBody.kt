/*
 * Wraps a fixed string as a request body, written as UTF-8 and labelled with the given media type;
 * a null sink writes nothing.
 */
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.RequestBody

import okio.BufferedSink

class PostStringRequestBody(
    private val mediaType: String,
    private val content: String
) : RequestBody() {
    override fun contentType(): String? = mediaType

    override fun writeTo(sink: BufferedSink?) {
        sink?.writeUtf8(content)
        sink?.flush()
    }
}
