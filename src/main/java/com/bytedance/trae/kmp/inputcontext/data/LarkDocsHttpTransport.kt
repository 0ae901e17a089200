/*
 * Turns one Lark Docs HTTP call into a LarkDocsTransportResult. execute makes a single getResult
 * call, then checks the outcome in a fixed order: authorization status, transport error, non-2xx
 * status, missing body, business code, missing page. The first check that matches returns its
 * result. The request id comes from headers matched without regard to case. Beyond the injected
 * client and the companion constants, the class keeps no state.
 */
package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpHttpResult
import com.bytedance.trae.kmp.network.KmpRequestAuth
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 飞书文档真实 HTTP transport，基于现有 [KmpHttpClient] 发起请求。
 */
class LarkDocsHttpTransport(
    private val httpClient: KmpHttpClient,
) : LarkDocsTransport {
    /**
     * 调用标准 Lark Docs HTTP 接口并映射为 [LarkDocsTransportResult]。
     */
    override suspend fun execute(request: LarkDocsTransportRequest): LarkDocsTransportResult {
        // Sends the same headers and options on every call and decodes the body as a business
        // envelope that wraps LarkDocsPageDto.
        val result = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = request.path,
            headers = REQUEST_HEADERS,
            queries = request.queries,
            options = REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(LarkDocsPageDto.serializer()),
        )
        // Uses x-request-id first and x-tt-logid second; it stays null when neither header is
        // present, and every returned result carries it.
        val requestId = result.headerValue("x-request-id")
            ?: result.headerValue("x-tt-logid")
        // This check runs before the error check, so a 401 or 403 always yields
        // AuthorizationRequired, even when the client also reported an error.
        if (result.statusCode == 401 || result.statusCode == 403) {
            return LarkDocsTransportResult.AuthorizationRequired(
                provider = result.authorizationProviderFromBody() ?: FALLBACK_AUTHORIZATION_PROVIDER,
                authorizationUrl = result.headerValue("location")
                    ?: result.headerValue("x-authorization-url"),
                httpStatus = result.statusCode,
                requestId = requestId,
            )
        }

        // Status 0 gives a null code and a null httpStatus, and it is retryable. Any 200..499
        // status is not retryable, so a 404 gives code "404" with retryable false, while a 503 is
        // retryable.
        val error = result.error
        if (error != null) {
            return LarkDocsTransportResult.Failure(
                code = when {
                    result.statusCode in 200..299 -> "INVALID_RESPONSE"
                    result.statusCode > 0 -> result.statusCode.toString()
                    else -> null
                },
                httpStatus = result.statusCode.takeIf { it > 0 },
                message = error.message?.takeIf(String::isNotBlank)
                    ?: result.statusMessage,
                retryable = result.statusCode !in 200..499,
                requestId = requestId,
            )
        }
        // Reached only when there was no error. Statuses from 300 to 499 are not retryable, and
        // 5xx statuses are; a blank status message falls back to fixed text.
        if (result.statusCode !in 200..299) {
            return LarkDocsTransportResult.Failure(
                code = result.statusCode.toString(),
                httpStatus = result.statusCode,
                message = result.statusMessage.takeIf(String::isNotBlank) ?: "Lark Docs HTTP request failed",
                retryable = result.statusCode >= 500,
                requestId = requestId,
            )
        }

        // A 2xx status with no decoded envelope counts as an invalid response and is never
        // retried.
        val response = result.data
            ?: return LarkDocsTransportResult.Failure(
                code = "INVALID_RESPONSE",
                httpStatus = result.statusCode.takeIf { it > 0 },
                message = result.statusMessage.takeIf(String::isNotBlank) ?: "Lark Docs response is empty",
                retryable = false,
                requestId = requestId,
            )
        // Only business codes in SUCCESS_CODES pass; a rejected business code is never treated as
        // retryable.
        if (!response.isSuccess(SUCCESS_CODES)) {
            return LarkDocsTransportResult.Failure(
                code = response.code.toString(),
                httpStatus = result.statusCode.takeIf { it > 0 },
                message = response.businessMessage.ifBlank { "Lark Docs request failed" },
                retryable = false,
                requestId = requestId,
            )
        }
        // The envelope reported success but carried no page, which is treated as an invalid
        // response.
        val page = response.data
            ?: return LarkDocsTransportResult.Failure(
                code = "INVALID_RESPONSE",
                httpStatus = result.statusCode.takeIf { it > 0 },
                message = "Lark Docs success response is missing data",
                retryable = false,
                requestId = requestId,
            )
        return LarkDocsTransportResult.Success(page)
    }

    /**
     * Header names are compared ignoring case, and the first matching entry wins.
     */
    private fun <T> KmpHttpResult<T>.headerValue(name: String): String? {
        return headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
    }

    /**
     * Reads data.provider from the raw body. A missing body, a parse failure, a non-object node or
     * a blank value all return null, and the caller then uses the fallback provider.
     */
    private fun <T> KmpHttpResult<T>.authorizationProviderFromBody(): String? {
        val rawBody = rawBody ?: return null
        return runCatching {
            val root = Json.parseToJsonElement(rawBody).jsonObject
            val data = root["data"]?.jsonObject
            data?.get("provider")?.jsonPrimitive?.contentOrNull
                ?.takeIf(String::isNotBlank)
        }.getOrNull()
    }

    private companion object {
        const val FALLBACK_AUTHORIZATION_PROVIDER = "feishu"

        /**
         * Only business code 0 counts as success.
         */
        val SUCCESS_CODES: Set<Long> = setOf(0L)

        val REQUEST_HEADERS: Map<String, String> = mapOf(
            "X-Trae-Authorized-Services" to "feishu",
        )

        val REQUEST_OPTIONS = KmpHttpRequestOptions(
            operationName = "input_context_lark_docs",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Remote,
        )
    }
}
