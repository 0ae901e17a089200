/*
 * Adapts a contacts transport to the input-context gateway: loadPage unwraps the caller's page
 * token, asks the transport for one page, then maps the transport's outcome into a gateway
 * success, authorization prompt or failure. Each returned candidate is validated before
 * conversion, and one bad candidate fails the whole page. Upstream next-page tokens are wrapped in
 * a JSON envelope holding the query and page size, so a token is accepted back only for the
 * identical request. Thumbnails are not loaded here and always report not ready.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LarkContactsGateway(
    private val transport: LarkContactsTransport,
) : InputContextGateway {
    override suspend fun loadPage(request: ResolvedContextPageRequest): InputContextGatewayResult {
        // A null token means the first page. A token that fails to decode, or was issued for
        // another query or limit, ends the call with a non-retryable failure before the transport
        // is called.
        val sourceToken = request.pageToken?.let { token ->
            decodeBoundToken(token, request.query, request.limit)
                ?: return InputContextGatewayResult.Failure(
                    message = "Lark Contacts page token does not match the current request",
                    retryable = false,
                )
        }
        val transportRequest = LarkContactsListTransportRequest(
            query = request.query,
            rawPageToken = sourceToken,
            pageSize = request.limit,
        )
        val result = transport.list(transportRequest)

        return result.toGatewayResult(request.query, request.limit)
    }

    override suspend fun loadThumbnail(request: ResolvedContextThumbnailRequest): InputContextGatewayThumbnailResult {
        return InputContextGatewayThumbnailResult.Unavailable(DataUnavailableReason.NOT_READY)
    }

    /**
     * Authorization is reported only when the transport names a non-blank provider. Otherwise the
     * result becomes a failure whose code is the HTTP status as text, or AUTH_PROVIDER_NOT_READY
     * when there is no status. Transport failures are copied across field by field.
     */
    private fun LarkContactsTransportResult.toGatewayResult(query: String, pageSize: Int): InputContextGatewayResult {
        return when (this) {
            is LarkContactsTransportResult.Success -> page.toGatewayResult(query, pageSize)
            is LarkContactsTransportResult.AuthorizationRequired -> provider?.takeIf { it.isNotBlank() }?.let {
                InputContextGatewayResult.AuthorizationRequired(
                    reason = DataAuthorizationReason.GRANT_REQUIRED,
                    authorizationUrl = authorizationUrl,
                    provider = it,
                )
            } ?: InputContextGatewayResult.Failure(
                code = httpStatus?.toString() ?: "AUTH_PROVIDER_NOT_READY",
                httpStatus = httpStatus,
                message = "Lark Contacts authorization provider is unavailable",
                retryable = false,
                requestId = requestId,
            )
            is LarkContactsTransportResult.Failure -> InputContextGatewayResult.Failure(
                code = code,
                httpStatus = httpStatus,
                message = message,
                retryable = retryable,
                requestId = requestId,
            )
        }
    }

    private fun LarkContactsPageDto.toGatewayResult(query: String, pageSize: Int): InputContextGatewayResult {
        // A null item list yields an empty page. The return inside map leaves the whole function
        // at the first invalid candidate, so the caller gets that failure instead of a partial
        // page.
        val mappedItems = (items ?: emptyList()).map { candidate ->
            candidate.validationFailure()?.let { return it }
            candidate.toDomain()
        }
        val page = ContextPage(
            items = mappedItems,
            nextPageToken = nextPageToken?.takeIf { it.isNotBlank() }?.let { encodeBoundToken(query, pageSize, it) },
        )
        return InputContextGatewayResult.Success(page)
    }

    /**
     * Kind is compared case-insensitively, so "Person" passes. The generic fields are checked
     * first and the kind-specific identifier second, so a person without open_id gets the
     * person-specific code. Returns null when the candidate is valid.
     */
    private fun LarkContactDto.validationFailure(): InputContextGatewayResult.Failure? {
        val normalizedKind = kind.lowercase()
        if (key.isBlank() || displayName.isBlank() || normalizedKind !in CONTACT_KINDS) {
            return protocolFailure("INVALID_CONTACT_RESPONSE", "Lark Contacts response contains an invalid candidate")
        }
        if (normalizedKind == PERSON_KIND && openId.isNullOrBlank()) {
            return protocolFailure("INVALID_CONTACT_PERSON_RESPONSE", "Lark Contacts person candidate is missing open_id")
        }
        if (normalizedKind == GROUP_KIND && chatId.isNullOrBlank()) {
            return protocolFailure("INVALID_CONTACT_GROUP_RESPONSE", "Lark Contacts group candidate is missing chat_id")
        }
        return null
    }

    private fun protocolFailure(code: String, message: String): InputContextGatewayResult.Failure {
        return InputContextGatewayResult.Failure(
            code = code,
            message = message,
            retryable = false,
        )
    }

    private fun LarkContactDto.toDomain(): ContextItem {
        val normalizedKind = kind.lowercase()
        val isGroup = normalizedKind == GROUP_KIND
        val identifier = if (isGroup) requireNotNull(chatId) else requireNotNull(openId)
        val contextKind = if (isGroup) ContextItemKind.GROUP else ContextItemKind.CONTACT
        // Only groups carry a subtitle; a person's description is dropped.
        val groupDescription = if (isGroup) description else null
        val safeAvatarUrl = avatarUrl.toDisplayAvatarUrl()
        val selection = InputContextSelection(
            kind = InputContextSelectionKind.LARK_CONTACT,
            source = ContextSource.LARK_CONTACTS,
            id = identifier,
            title = displayName,
            contentType = normalizedKind,
            thumbnail = safeAvatarUrl,
            subtitle = groupDescription,
        )
        return ContextItem(
            id = identifier,
            source = ContextSource.LARK_CONTACTS,
            kind = contextKind,
            title = displayName,
            subtitle = groupDescription,
            thumbnail = safeAvatarUrl,
            contentType = normalizedKind,
            selection = selection,
        )
    }

    // Protocol-relative avatar URLs are upgraded to https.
    private fun String?.toDisplayAvatarUrl(): String? {
        val value = this?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return if (value.startsWith("//")) "https:$value" else value
    }

    private fun encodeBoundToken(query: String, pageSize: Int, rawToken: String): String {
        return JSON.encodeToString(
            BoundLarkContactsPageToken(
                query = query,
                pageSize = pageSize,
                rawToken = rawToken,
            )
        )
    }

    // Returns the upstream token only if it was issued for the same query and page size.
    private fun decodeBoundToken(value: String, query: String, pageSize: Int): String? {
        // Malformed JSON or a missing required field becomes null instead of an exception.
        val boundToken = runCatching { JSON.decodeFromString<BoundLarkContactsPageToken>(value) }
            .getOrNull()
            ?: return null

        return boundToken.rawToken.takeIf {
            // With the library's default settings, version is left out when encoding because it
            // equals its default, and it is restored as 1 on decode.
            boundToken.version == 1 &&
                boundToken.query == query &&
                boundToken.pageSize == pageSize
        }
    }

    @Serializable
    private data class BoundLarkContactsPageToken(
        val version: Int = 1,
        val query: String,
        val pageSize: Int,
        val rawToken: String,
    )

    private companion object {
        /**
         * ignoreUnknownKeys lets envelopes that carry extra fields still decode.
         */
        val JSON = Json { ignoreUnknownKeys = true }
        /**
         * The entries must stay lowercase because kind is lowercased before it is looked up here.
         */
        val CONTACT_KINDS = setOf("person", "group")
        const val PERSON_KIND = "person"
        const val GROUP_KIND = "group"
    }
}
