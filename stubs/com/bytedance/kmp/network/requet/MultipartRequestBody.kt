// Stand-in for the maker's shared-code network SDK: a multipart/form-data body (form fields and file parts), written through okhttp's multipart encoder.
package com.bytedance.kmp.network.requet

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink

class MultipartRequestBody(parts: List<Part>) : RequestBody() {
    /** One part: a form field when fileName is null, otherwise a file. */
    class Part(val name: String, val fileName: String?, val contentType: String?, val content: ByteArray)

    private val multipart = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
        parts.forEach { part ->
            addFormDataPart(part.name, part.fileName, part.content.toRequestBody(part.contentType?.toMediaTypeOrNull()))
        }
    }.build()

    override fun contentType(): String? = multipart.contentType().toString()

    override fun writeTo(sink: BufferedSink?) {
        sink?.let { multipart.writeTo(it) }
    }
}
