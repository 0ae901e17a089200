/*
 * Sends raw HTTP calls and turns each outcome, whether a response or a thrown failure, into a
 * KmpRawHttpResult. Each verb method first passes the URL through rewriteOriginForE2E, wraps it in
 * an AndroidKmpRequest, and asks requestFactory for a Request. It then hands that Request to
 * execute, which runs it through executeRequest and maps the response or exception into one result
 * shape. The three constructor parameters are replaceable functions; by default they use
 * buildRequest, KmpNetworkManager.execute and E2ENetworkOverrides.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.kmp.network.KmpNetworkManager
import com.bytedance.kmp.network.requet.Request
import com.bytedance.kmp.network.requet.toRequestBody
import com.bytedance.kmp.network.response.Response
import com.bytedance.trae.network.E2ENetworkOverrides
import okio.Buffer

/**
 * runCatching around the override lookup means a throwing E2ENetworkOverrides is treated the same
 * as no override, so URLs stay unchanged.
 */
internal class AndroidKmpRawHttpClient(
    private val requestFactory: AndroidKmpRequestFactory = AndroidKmpRequestFactory { request ->
        buildRequest(request)
    },
    private val executeRequest: suspend (Request) -> Response = { KmpNetworkManager.execute(it) },
    private val e2eBaseUrlProvider: () -> String? = {
        runCatching { E2ENetworkOverrides.overrideBaseUrlOrNull() }.getOrNull()
    },
) : KmpRawHttpClient {
    // The method is uppercased so a caller's "patch" becomes "PATCH" and matches buildRequest's
    // case-sensitive set; no body is passed, so the default factory always takes its
    // constructRequest branch.
    override suspend fun requestRaw(
        method: String,
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        return execute(
            requestFactory.create(
                AndroidKmpRequest(
                    url = rewriteOriginForE2E(url),
                    method = method.uppercase(),
                    headers = headers,
                    queries = queries,
                )
            )
        )
    }

    override suspend fun getRaw(
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        return execute(
            requestFactory.create(
                AndroidKmpRequest(
                    url = rewriteOriginForE2E(url),
                    method = "GET",
                    headers = headers,
                    queries = queries,
                )
            )
        )
    }

    override suspend fun headRaw(
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        return execute(
            requestFactory.create(
                AndroidKmpRequest(
                    url = rewriteOriginForE2E(url),
                    method = "HEAD",
                    headers = headers,
                    queries = queries,
                )
            )
        )
    }

    override suspend fun optionsRaw(
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        return execute(
            requestFactory.create(
                AndroidKmpRequest(
                    url = rewriteOriginForE2E(url),
                    method = "OPTIONS",
                    headers = headers,
                    queries = queries,
                )
            )
        )
    }

    // POST is not in buildRequest's set, so even with a body it goes through
    // KmpNetworkManager.constructRequest together with its content type.
    override suspend fun postRaw(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        val request = requestFactory.create(
            AndroidKmpRequest(
                url = rewriteOriginForE2E(url),
                method = "POST",
                headers = headers,
                body = body,
                contentType = contentType,
            )
        )
        return execute(request)
    }

    override suspend fun patchRaw(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        val request = requestFactory.create(
            AndroidKmpRequest(
                url = rewriteOriginForE2E(url),
                method = "PATCH",
                headers = headers,
                body = body,
                contentType = contentType,
            )
        )
        return execute(request)
    }

    override suspend fun putRaw(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        val request = requestFactory.create(
            AndroidKmpRequest(
                url = rewriteOriginForE2E(url),
                method = "PUT",
                headers = headers,
                body = body,
                contentType = contentType,
            )
        )
        return execute(request)
    }

    // With body left null, the default factory builds this request through constructRequest.
    override suspend fun deleteRaw(
        url: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        return execute(
            requestFactory.create(
                AndroidKmpRequest(
                    url = rewriteOriginForE2E(url),
                    method = "DELETE",
                    headers = headers,
                )
            )
        )
    }

    // A non-null body makes the default factory build the Request directly, using toRequestBody
    // with the given content type.
    override suspend fun deleteRawWithBody(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpRawHttpResult {
        val request = requestFactory.create(
            AndroidKmpRequest(
                url = rewriteOriginForE2E(url),
                method = "DELETE",
                headers = headers,
                body = body,
                contentType = contentType,
            )
        )
        return execute(request)
    }

    // Every Throwable from executing or reading the response is caught here and returned as a
    // result, so callers read failures from statusCode and error.
    private suspend fun execute(request: Request): KmpRawHttpResult {
        return try {
            val response = executeRequest(request)
            val error = response.error
            // The response stream is copied fully into an okio Buffer and both are closed by use;
            // when there is no response body, the error's errorRespBody bytes are used instead.
            val bodyBytes = response.body?.byteStream()?.use { input ->
                Buffer().use { buffer ->
                    buffer.writeAll(input)
                    buffer.readByteArray()
                }
            } ?: error?.errorRespBody
            // The strict decode makes rawBody null for bytes that are not valid UTF-8, such as a
            // binary payload, while rawBytes still carries them.
            val strBody = bodyBytes?.runCatching {
                decodeToString(throwOnInvalidSequence = true)
            }?.getOrNull()
            // The status is the first positive value of response.code and then
            // error.ttnetStatusCode, otherwise response.code as it is; for example code 0 with
            // ttnetStatusCode 404 gives 404, and both 0 gives 0. A blank message falls back to the
            // error message or "". Error headers come first in the list, so for a repeated name
            // associate keeps the response header's value.
            KmpRawHttpResult(
                rawBody = strBody,
                rawBytes = bodyBytes,
                statusCode = response.code.takeIf { it > 0 }
                    ?: error?.ttnetStatusCode?.takeIf { it > 0 }
                    ?: response.code,
                statusMessage = response.message?.takeIf { it.isNotBlank() }
                    ?: error?.message.orEmpty(),
                headers = (error?.errorRespHeader.orEmpty() + response.headers)
                    .associate { it.name to it.value },
                error = error,
            )
        } catch (throwable: Throwable) {
            // A positive code found in the cause chain keeps the exception message, or "HTTP 503"
            // for code 503 with no message; no code gives -1 and "Network Failure".
            val statusCode = throwable.httpStatusCodeOrNull() ?: -1
            KmpRawHttpResult(
                rawBody = null,
                rawBytes = null,
                statusCode = statusCode,
                statusMessage = if (statusCode > 0) {
                    throwable.message ?: "HTTP $statusCode"
                } else {
                    "Network Failure"
                },
                headers = emptyMap(),
                error = throwable,
            )
        }
    }

    // Replaces scheme and host of the url with the E2E override base url, keeping path and query.
    private fun rewriteOriginForE2E(url: String): String {
        // Trailing slashes are trimmed because the kept part starts with '/'; a null provider
        // result leaves the URL untouched.
        val overrideBaseUrl = e2eBaseUrlProvider()
            ?.trimEnd('/')
            ?: return url

        // URLs without "://", such as relative paths, are returned unchanged.
        val schemeSeparatorIndex = url.indexOf("://")
        if (schemeSeparatorIndex < 0) {
            return url
        }

        val pathIndex = url.indexOf('/', schemeSeparatorIndex + 3)
        val pathAndQuery = if (pathIndex >= 0) {
            url.substring(pathIndex)
        } else {
            ""
        }
        return overrideBaseUrl + pathAndQuery
    }

    companion object {
        // PATCH/PUT/DELETE with a body are built directly so the body is sent as a request body.
        private fun buildRequest(request: AndroidKmpRequest): Request {
            // The match is case-sensitive. PATCH, PUT or DELETE with a null body, and every other
            // method, go to constructRequest.
            return if (request.method in setOf("PATCH", "PUT", "DELETE") && request.body != null) {
                Request(
                    url = request.url,
                    method = request.method,
                    headers = request.headers,
                    body = request.body.toRequestBody(request.contentType),
                )
            } else {
                KmpNetworkManager.constructRequest(
                    url = request.url,
                    method = request.method,
                    queries = request.queries,
                    headers = request.headers,
                    body = request.body,
                    contentType = request.contentType,
                )
            }
        }
    }
}
