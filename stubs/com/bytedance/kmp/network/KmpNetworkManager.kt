// Stand-in for the maker's shared-code network SDK: builds requests and sends them through okhttp.
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.Request
import com.bytedance.kmp.network.requet.toRequestBody
import com.bytedance.kmp.network.response.Response
import com.bytedance.kmp.network.response.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.Source

object KmpNetworkManager {
    private val client = OkHttpClient()

    /** Queries go into the URL; a body is sent as is with its content type. */
    fun constructRequest(
        url: String,
        method: String,
        queries: Map<String, String>,
        headers: Map<String, String>,
        body: String?,
        contentType: String?,
    ): Request {
        val fullUrl = url.toHttpUrl().newBuilder().apply {
            queries.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build().toString()
        return Request(fullUrl, method, headers, body?.toRequestBody(contentType))
    }

    /** Never throws for a failed exchange: the failure comes back as the response's error. */
    suspend fun execute(request: Request): Response = withContext(Dispatchers.IO) {
        val started = System.currentTimeMillis()
        val body = request.body?.let { Buffer().apply { it.writeTo(this) }.readByteArray().toRequestBody(it.contentType()?.toMediaTypeOrNull()) }
            ?: if (request.method in setOf("POST", "PUT", "PATCH")) ByteArray(0).toRequestBody() else null
        val builder = okhttp3.Request.Builder().url(request.url).method(request.method, body)
        request.headers.forEach { (name, value) -> builder.addHeader(name, value) }
        try {
            client.newCall(builder.build()).execute().use { response ->
                val bytes = response.body?.bytes()
                val contentType = response.header("Content-Type")
                val headers = response.headers.map { (name, value) -> Header(name, value) }
                Response(
                    request = request,
                    protocol = if (response.protocol == okhttp3.Protocol.HTTP_2) Protocol.HTTP_2 else Protocol.HTTP_1_1,
                    message = response.message,
                    code = response.code,
                    headers = headers,
                    body = bytes?.let { BytesBody(it, contentType) },
                    error = null,
                    metrics = NetRequestMetrics(System.currentTimeMillis() - started),
                )
            }
        } catch (e: Exception) {
            Response(request, Protocol.HTTP_1_1, "", 0, emptyList(), null, NetError(e.message, e), null)
        }
    }

    private class BytesBody(private val bytes: ByteArray, private val type: String?) : ResponseBody() {
        override fun byteStream(): Source = Buffer().write(bytes)
        override fun contentLength(): Long = bytes.size.toLong()
        override fun contentType(): String? = type
    }
}
