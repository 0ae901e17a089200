/*
 * Adapts a Lark Docs search transport to the input-context gateway. loadPage unwraps the caller's
 * page token, sends a GET to the mention-search path with the query, the page size and any raw
 * token, and maps the transport result to a success, failure or authorization-required result.
 * Each item on a successful page is validated, and one invalid item fails the whole page.
 * Next-page tokens are wrapped in a JSON envelope tied to the query, so a token reused with a
 * different query is rejected before any request is made. Thumbnails are never served.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LarkDocsGateway(
    private val transport: LarkDocsTransport,
) : InputContextGateway {
    override suspend fun loadPage(request: ResolvedContextPageRequest): InputContextGatewayResult {
        // A null token means the first page. A token that fails to parse, has another version, or
        // was issued for a different query returns a non-retryable failure at once, and the
        // transport is never called.
        val rawInputPageToken = request.pageToken?.let { token ->
            decodeBoundToken(token, request.query)
                ?: return InputContextGatewayResult.Failure(
                    message = "Lark Docs page token does not match the current query",
                    retryable = false,
                )
        }
        // The raw token and the limit are sent twice: as entries in the queries map and as typed
        // fields on the request.
        val transportResult = transport.execute(
            LarkDocsTransportRequest(
                method = "GET",
                path = REMOTE_SEARCH_PATH,
                queries = buildMap {
                    put("query", request.query)
                    put("page_size", request.limit.toString())
                    // The page_token entry is added only after a token was unwrapped, so a
                    // first-page request has just query and page_size.
                    if (rawInputPageToken != null) {
                        put("page_token", rawInputPageToken)
                    }
                },
                query = request.query,
                rawPageToken = rawInputPageToken,
                pageSize = request.limit,
            ),
        )
        return transportResult.toGatewayResult(request.query)
    }

    /**
     * Always reports NOT_READY, whatever the request holds.
     */
    override suspend fun loadThumbnail(
        request: ResolvedContextThumbnailRequest,
    ): InputContextGatewayThumbnailResult {
        return InputContextGatewayThumbnailResult.Unavailable(
            DataUnavailableReason.NOT_READY,
        )
    }

    private fun LarkDocsTransportResult.toGatewayResult(
        query: String,
    ): InputContextGatewayResult {
        return when (this) {
            is LarkDocsTransportResult.Success -> page.toGatewayResult(query)
            is LarkDocsTransportResult.Failure -> InputContextGatewayResult.Failure(
                message = message,
                httpStatus = httpStatus,
                code = code,
                retryable = retryable,
                requestId = requestId,
            )
            is LarkDocsTransportResult.AuthorizationRequired -> {
                // A blank provider is treated the same as a null one. The fallback code is the
                // HTTP status as text, for example 401 gives "401", and "AUTH_PROVIDER_NOT_READY"
                // when no status is present.
                val normalizedProvider = provider?.takeIf { it.isNotBlank() }
                if (normalizedProvider == null) {
                    InputContextGatewayResult.Failure(
                        httpStatus = httpStatus,
                        code = httpStatus?.toString() ?: "AUTH_PROVIDER_NOT_READY",
                        message = "Lark Docs authorization provider is unavailable",
                        retryable = false,
                        requestId = requestId,
                    )
                } else {
                    InputContextGatewayResult.AuthorizationRequired(
                        reason = DataAuthorizationReason.GRANT_REQUIRED,
                        authorizationUrl = authorizationUrl,
                        provider = normalizedProvider,
                    )
                }
            }
        }
    }

    private fun LarkDocsPageDto.toGatewayResult(
        query: String,
    ): InputContextGatewayResult {
        // has_more with a missing or blank token is a protocol error. A token sent with has_more
        // false is accepted but dropped when the next token is built below.
        if (hasMore && (nextPageToken == null || nextPageToken.isBlank())) {
            return protocolFailure(
                code = "INVALID_PAGINATION_RESPONSE",
                message = "Lark Docs response requires next_page_token when has_more is true",
            )
        }
        // This local list shadows the DTO's items, which is why the loop reads this.items.
        val items = ArrayList<ContextItem>(items.size)
        for (itemDto in this.items) {
            // Returns the first item's validation failure and discards the items already
            // converted.
            itemDto.validationFailure()?.let { return it }
            items.add(itemDto.toDomain())
        }
        val nextTransportPageToken = nextPageToken
            ?.takeIf { hasMore && it.isNotBlank() }
        // For query "plan" and raw token "abc" the envelope holds query "plan" and rawToken "abc".
        // With the Json defaults, the default version is not written, and decoding fills it back
        // in as BOUND_TOKEN_VERSION.
        val nextPageToken = nextTransportPageToken?.let { rawToken ->
            encodeBoundToken(query = query, rawToken = rawToken)
        }
        return InputContextGatewayResult.Success(
            ContextPage(
                items = items,
                nextPageToken = nextPageToken,
            ),
        )
    }

    /**
     * Checks run in this order: blank id or url, document type, source, then location. The result
     * is null when the item is valid, and an absent location counts as valid.
     */
    private fun LarkDocumentItemDto.validationFailure(): InputContextGatewayResult.Failure? {
        if (documentId.isBlank() || url.isBlank()) {
            return protocolFailure(
                code = "INVALID_DOCUMENT_RESPONSE",
                message = "Lark Docs response contains a blank required document field",
            )
        }
        if (documentType !in DOCUMENT_TYPES) {
            return protocolFailure(
                code = "INVALID_DOCUMENT_TYPE",
                message = "Unsupported Lark document_type: $documentType",
            )
        }
        if (source !in DOCUMENT_SOURCES) {
            return protocolFailure(
                code = "INVALID_DOCUMENT_SOURCE",
                message = "Unsupported Lark document source: $source",
            )
        }
        val locationValue = location
            ?: return null
        // A present location needs a non-blank name and a known kind. Its id is not checked.
        if (locationValue.name.isBlank() || locationValue.kind !in LOCATION_KINDS) {
            return protocolFailure(
                code = "INVALID_DOCUMENT_LOCATION",
                message = "Invalid Lark document location",
            )
        }
        return null
    }

    private fun protocolFailure(code: String, message: String): InputContextGatewayResult.Failure {
        return InputContextGatewayResult.Failure(
            message = message,
            code = code,
            retryable = false,
        )
    }

    private fun LarkDocumentItemDto.toDomain(): ContextItem {
        // A blank title falls back to the document id, so the item always has a label to show.
        val displayTitle = title.ifBlank {
            documentId
        }
        // The selection repeats the item's id, title, url, type and origin, so both objects carry
        // the same values.
        val selection = InputContextSelection(
            kind = InputContextSelectionKind.LARK_DOC,
            source = ContextSource.LARK_DOCS,
            id = documentId,
            title = displayTitle,
            url = url,
            contentType = documentType,
            origin = source,
        )
        return ContextItem(
            id = documentId,
            source = ContextSource.LARK_DOCS,
            kind = ContextItemKind.DOCUMENT,
            title = displayTitle,
            url = url,
            contentType = documentType,
            updatedAtMillis = latestModifyTime,
            origin = source,
            location = location?.let { value ->
                ContextItemLocation(
                    id = value.id,
                    name = value.name,
                    kind = value.kind,
                )
            },
            selection = selection,
        )
    }

    private fun encodeBoundToken(query: String, rawToken: String): String {
        return JSON.encodeToString(
            BoundLarkDocsPageToken(query = query, rawToken = rawToken),
        )
    }

    private fun decodeBoundToken(value: String, query: String): String? {
        // Any decoding exception becomes null. Because unknown keys are not ignored, an envelope
        // with extra fields also becomes null.
        return runCatching {
            JSON.decodeFromString<BoundLarkDocsPageToken>(value)
        }.getOrNull()
            ?.takeIf { it.version == BOUND_TOKEN_VERSION && it.query == query }
            ?.rawToken
    }

    // Wraps the transport page token together with the query it was issued for.
    @Serializable
    private data class BoundLarkDocsPageToken(
        val version: Int = BOUND_TOKEN_VERSION,
        val query: String,
        val rawToken: String,
    )

    private companion object {
        const val DEFAULT_PAGE_SIZE: Int = 20

        private const val REMOTE_SEARCH_PATH = "/api/remote/v1/lark/documents/mention"
        private const val BOUND_TOKEN_VERSION: Int = 1
        val DOCUMENT_TYPES =
            setOf("docx", "wiki", "bitable", "sheet")
        val DOCUMENT_SOURCES = setOf("drive", "wiki")
        val LOCATION_KINDS = setOf("drive", "wiki_space", "folder")
        /**
         * Used only for page-token envelopes in this class. Decoding is strict, so any field
         * outside BoundLarkDocsPageToken makes the decode fail.
         */
        val JSON = Json {
            ignoreUnknownKeys = false
        }
    }
}
