/*
 * Posts a JSON body with the query, page token and page size to the remote candidates endpoint and
 * turns the HTTP result into a LarkContactsTransportResult. The list method checks outcomes in a
 * fixed order. A 401 or 403 becomes AuthorizationRequired. After that come a transport or decoding
 * error, a non-2xx status, a missing envelope, a rejected business code and missing data. Only
 * then does it return Success. Every non-success result carries a request id taken from
 * x-request-id or, failing that, x-tt-logid.
 */
package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpHttpResult
import com.bytedance.trae.kmp.network.KmpRequestAuth
import kotlinx.serialization.json.Json
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull

class LarkContactsHttpTransport(
    private val httpClient: KmpHttpClient,
) : LarkContactsTransport {
    override suspend fun list(request: LarkContactsListTransportRequest): LarkContactsTransportResult {
        val body = JSON.encodeToString(
            LarkContactsRequestDto(
                query = request.query,
                pageToken = request.rawPageToken,
                pageSize = request.pageSize,
            )
        )

        val response = httpClient.postResult(
            hostType = KmpHostType.Remote,
            path = REQUEST_PATH,
            body = body,
            headers = REQUEST_HEADERS,
            options = REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(LarkContactsPageDto.serializer()),
        )

        val requestId = response.headerValue("x-request-id")
            ?: response.headerValue("x-tt-logid")

        // This check runs before the error check, so a 401 or 403 yields AuthorizationRequired
        // even when the body failed to decode. The provider comes from the raw body's
        // data.provider or the fallback, and the URL from the location or x-authorization-url
        // header.
        if (response.statusCode == 401 || response.statusCode == 403) {
            return LarkContactsTransportResult.AuthorizationRequired(
                provider = authorizationProviderFromBody(response) ?: FALLBACK_AUTHORIZATION_PROVIDER,
                authorizationUrl = response.headerValue("location") ?: response.headerValue("x-authorization-url"),
                httpStatus = response.statusCode,
                requestId = requestId,
            )
        }

        // An error alongside a 2xx status means the body could not be read.
        response.error?.let { error ->
            return LarkContactsTransportResult.Failure(
                code = if (response.statusCode in 200..299) {
                    "INVALID_RESPONSE"
                } else {
                    // A non-positive status such as 0 gives a null code and httpStatus. It also
                    // counts as retryable, because retryable is true for any status outside
                    // 200..499: a 2xx decoding error or a 4xx is not retried, while 0 or 503 is.
                    response.statusCode.takeIf { it > 0 }?.toString()
                },
                httpStatus = response.statusCode.takeIf { it > 0 },
                message = error.message?.takeIf { it.isNotBlank() }
                    ?: response.statusMessage.ifBlank { "Lark Contacts request failed" },
                retryable = response.statusCode !in 200..499,
                requestId = requestId,
            )
        }

        // This is reached only when no error object was set, and only statuses of 500 and above
        // are marked retryable here.
        if (response.statusCode !in 200..299) {
            return LarkContactsTransportResult.Failure(
                code = response.statusCode.toString(),
                httpStatus = response.statusCode,
                message = response.statusMessage.ifBlank { "Lark Contacts HTTP request failed" },
                retryable = response.statusCode >= 500,
                requestId = requestId,
            )
        }

        // A 2xx with neither an error nor decoded data is reported as an invalid, non-retryable
        // response.
        val envelope = response.data ?: return LarkContactsTransportResult.Failure(
            code = "INVALID_RESPONSE",
            httpStatus = response.statusCode.takeIf { it > 0 },
            message = response.statusMessage.ifBlank { "Lark Contacts response is empty" },
            retryable = false,
            requestId = requestId,
        )

        // The envelope is judged against SUCCESS_CODES, and a rejected envelope's own code becomes
        // the failure code, so code 1001 gives "1001".
        if (!envelope.isSuccess(SUCCESS_CODES)) {
            return LarkContactsTransportResult.Failure(
                code = envelope.code.toString(),
                httpStatus = response.statusCode.takeIf { it > 0 },
                message = envelope.businessMessage.ifBlank { "Lark Contacts request failed" },
                retryable = false,
                requestId = requestId,
            )
        }

        val data = envelope.data ?: return LarkContactsTransportResult.Failure(
            code = "INVALID_RESPONSE",
            httpStatus = response.statusCode.takeIf { it > 0 },
            message = "Lark Contacts success response is missing data",
            retryable = false,
            requestId = requestId,
        )

        return LarkContactsTransportResult.Success(data)
    }

    /**
     * The match ignores case, so a stored "X-Request-Id" satisfies "x-request-id", and the first
     * matching entry wins.
     */
    private fun <T> KmpHttpResult<T>.headerValue(name: String): String? =
        headers.entries.firstOrNull { (key, _) -> key.equals(name, ignoreCase = true) }?.value

    /**
     * This reads the raw body apart from the typed deserializer, so it works even when typed
     * decoding failed. A parse error, a non-object data field or a blank provider all give null.
     */
    private fun <T> authorizationProviderFromBody(response: KmpHttpResult<T>): String? {
        val rawBody = response.rawBody ?: return null
        return runCatching {
            Json.parseToJsonElement(rawBody)
                .jsonObject["data"]
                ?.jsonObject
                ?.get("provider")
                ?.jsonPrimitive
                ?.contentOrNull
                ?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    private companion object {
        private const val REQUEST_PATH: String = "/api/remote/v1/lark_directory/candidates"
        val SUCCESS_CODES: Set<Long> = setOf(0L)
        @Deprecated("Used when the response body names no authorization provider.")
        const val FALLBACK_AUTHORIZATION_PROVIDER: String = "feishu"

        val REQUEST_HEADERS: Map<String, String> = mapOf(
            "X-Trae-Authorized-Services" to "feishu",
            "X-Trae-Client-Type" to "lite",
        )

        val REQUEST_OPTIONS: KmpHttpRequestOptions = KmpHttpRequestOptions(
            operationName = "input_context_lark_contacts",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Remote,
        )

        /**
         * This instance encodes only the request body. With encodeDefaults and explicitNulls off,
         * default-valued and null fields such as an absent page token are left out of the JSON.
         */
        val JSON: Json = Json {
            encodeDefaults = false
            explicitNulls = false
            ignoreUnknownKeys = true
        }
    }
}
