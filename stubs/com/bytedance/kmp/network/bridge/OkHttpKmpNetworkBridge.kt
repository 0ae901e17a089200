// Stand-in for the platform network bridge (the maker's network stack on Android): requests go out through okhttp; a streamed body
// reaches the callback one chunk (line, or the data of a server-sent event) at a time as it arrives, each decoded with Gson.
package com.bytedance.kmp.network.bridge

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicInteger

class OkHttpKmpNetworkBridge(
    private val defaultHost: String,
    private val client: OkHttpClient = OkHttpClient(),
) : IKmpNetworkBridge {
    private val gson = Gson()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val handleIds = AtomicInteger()

    override fun getDefaultHost(): String = defaultHost

    override fun <T> executeStreamingForKmpResponse(
        host: String,
        path: String,
        method: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        body: Any?,
        returnType: Type,
        callback: SharedDtoResponseCallback<T>,
        requestConfig: KmpRequestConfig,
    ): Int {
        val base = if ("://" in host) host else "https://$host"
        val url = base.toHttpUrl().newBuilder().addPathSegments(path.trimStart('/')).apply {
            queries.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        val requestBody = when (body) {
            null -> if (method == "GET") null else ByteArray(0).toRequestBody()
            is String -> body.toRequestBody(JSON)
            is Map<*, *> -> FormBody.Builder().apply { body.forEach { (k, v) -> add(k.toString(), v.toString()) } }.build()
            else -> gson.toJson(body).toRequestBody(JSON)
        }
        val request = Request.Builder().url(url).method(method, requestBody).apply {
            headers.forEach { (name, value) -> addHeader(name, value) }
        }.build()
        scope.launch {
            val status = KmpResponse<T>()
            try {
                client.newCall(request).execute().use { response ->
                    status.code = response.code
                    status.message = response.message
                    callback.onResponseStart(status)
                    if (!response.isSuccessful) {
                        callback.onError(status)
                        return@use
                    }
                    val source = response.body!!.source()
                    while (true) {
                        val line = source.readUtf8Line() ?: break
                        val chunk = line.removePrefix("data:").trim()
                        if (chunk.isEmpty()) continue
                        val decoded: KmpResponse<T> = gson.fromJson(chunk, returnType)
                        @Suppress("UNCHECKED_CAST")
                        callback.onDataComplete(chunk.toByteArray(), decoded.data as T)
                    }
                    callback.onSucceed(status)
                }
            } catch (e: Exception) {
                status.message = e.message.orEmpty()
                callback.onError(status)
            }
        }
        return handleIds.incrementAndGet()
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
