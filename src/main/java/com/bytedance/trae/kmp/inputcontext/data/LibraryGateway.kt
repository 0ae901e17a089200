/*
 * Adapts a library transport to the input-context gateway by checking the session, calling the
 * transport, and mapping its pages, artifact records and thumbnail results to domain types. Each
 * next-page token from the transport is wrapped in JSON along with the session id, query and page
 * size. On a later request that token is decoded and checked against the new request before its
 * raw inner token goes back to the transport. Paging therefore starts with a null token and
 * accepts only tokens this gateway produced for the same request.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LibraryGateway(private val transport: LibraryTransport) : InputContextGateway {
    override suspend fun loadPage(request: ResolvedContextPageRequest): InputContextGatewayResult {
        // A null or blank session id stops here with Unavailable(INVALID_REQUEST), and the
        // transport is never called.
        val sessionId = request.sessionId?.takeIf(String::isNotBlank)
            ?: return InputContextGatewayResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
        // A null token means the first page. A token that fails to parse or was bound to another
        // request makes loadPage itself return a non-retryable Failure, because this return sits
        // inside an inline lambda.
        val rawPageToken = request.pageToken?.let { token ->
            decodeBoundToken(token, sessionId, request.query, request.limit)
                ?: return InputContextGatewayResult.Failure(
                    message = "Artifacts page token does not match the current session request",
                    retryable = false,
                )
        }
        val result = transport.loadPage(
            LibraryPageTransportRequest(
                sessionId = sessionId,
                query = request.query,
                rawPageToken = rawPageToken,
                runtime = request.runtime,
                pageSize = request.limit,
            )
        )
        // The request's own session, query and limit are passed along so that the next token is
        // bound to exactly this request.
        return result.toGatewayResult(sessionId, request.query, request.limit)
    }

    override suspend fun loadThumbnail(request: ResolvedContextThumbnailRequest): InputContextGatewayThumbnailResult =
        transport.loadThumbnail(LibraryThumbnailTransportRequest(request.itemId, request.thumbnail)).toGatewayResult()

    /**
     * A null or blank next token from the transport becomes null, which signals there are no more
     * pages. The failure code is converted to a string or stays null.
     */
    private fun LibraryTransportResult.toGatewayResult(
        sessionId: String,
        query: String,
        pageSize: Int,
    ): InputContextGatewayResult = when (this) {
        is LibraryTransportResult.Success -> InputContextGatewayResult.Success(
            ContextPage(
                items = page.items.map { dto -> dto.toDomain() },
                nextPageToken = page.nextPageToken
                    ?.takeIf(String::isNotBlank)
                    ?.let { rawToken -> encodeBoundToken(sessionId, query, pageSize, rawToken) },
            )
        )

        is LibraryTransportResult.Failure -> InputContextGatewayResult.Failure(
            code = code?.toString(),
            httpStatus = httpStatus,
            message = message,
            retryable = retryable,
            requestId = requestId,
        )
    }

    private fun LibraryThumbnailTransportResult.toGatewayResult(): InputContextGatewayThumbnailResult = when (this) {
        is LibraryThumbnailTransportResult.Success -> InputContextGatewayThumbnailResult.Success(bytes, contentType)
        // A transport with no thumbnail yet is reported as NOT_READY rather than as a failure.
        LibraryThumbnailTransportResult.Unavailable -> InputContextGatewayThumbnailResult.Unavailable(DataUnavailableReason.NOT_READY)
        is LibraryThumbnailTransportResult.Failure -> InputContextGatewayThumbnailResult.Failure(
            code = code?.toString(),
            message = message,
            retryable = retryable,
            requestId = requestId,
        )
    }

    /**
     * Every mapped item is tagged with the ARTIFACTS source and the ARTIFACT kind. The session
     * name becomes the subtitle, and the selection repeats the item's id, title, path, type and
     * thumbnail along with its contextId.
     */
    private fun LibraryArtifactDto.toDomain(): ContextItem = ContextItem(
        id = id,
        source = ContextSource.ARTIFACTS,
        kind = ContextItemKind.ARTIFACT,
        title = title,
        subtitle = sessionName,
        path = path,
        thumbnail = thumbnail,
        contentType = type,
        mimeType = mimeType,
        updatedAtMillis = modifiedAtMillis,
        pinnedAtMillis = pinnedAtMillis,
        selection = InputContextSelection(
            kind = InputContextSelectionKind.ARTIFACT,
            source = ContextSource.ARTIFACTS,
            id = id,
            title = title,
            path = path,
            contextId = contextId,
            contentType = type,
            thumbnail = thumbnail,
        ),
    )

    // Wraps the transport's page token together with the request it belongs to,
    // so a token is only reused for the same session, query and page size.
    @Serializable
    private data class BoundArtifactsPageToken(
        val version: Int = 2,
        val sessionId: String,
        val query: String,
        val pageSize: Int,
        val rawToken: String,
    )

    /**
     * The default Json configuration does not encode default values, so version is left out of the
     * output and decodes back to 2.
     */
    private fun encodeBoundToken(
        sessionId: String,
        query: String,
        pageSize: Int,
        rawToken: String,
    ): String = JSON.encodeToString(
        BoundArtifactsPageToken(
            sessionId = sessionId,
            query = query,
            pageSize = pageSize,
            rawToken = rawToken,
        )
    )

    /**
     * Returns null for malformed JSON, a mismatched version, or any difference in request. For
     * example, a token made for query "a" with page size 20 and reused with query "b" yields null.
     */
    private fun decodeBoundToken(
        value: String,
        sessionId: String,
        query: String,
        pageSize: Int,
    ): String? = runCatching { JSON.decodeFromString<BoundArtifactsPageToken>(value) }
        .getOrNull()
        ?.takeIf { token ->
            token.version == 2 && token.sessionId == sessionId && token.query == query && token.pageSize == pageSize
        }
        ?.rawToken

    private companion object {
        /**
         * Unknown keys make decoding throw, and runCatching in decodeBoundToken turns that into a
         * rejected token.
         */
        val JSON = Json { ignoreUnknownKeys = false }
    }
}
