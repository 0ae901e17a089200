/*
 * Defines the artifact library's transport calls and their request and result types. A page result
 * is either success or a failure that has a required message and retryable flag, plus optional
 * code, HTTP status and request id. A thumbnail result has a third case, Unavailable, which
 * carries no message.
 */
package com.bytedance.trae.kmp.inputcontext.data

/** The artifact library's transport: one page of a session's artifacts, and an artifact's thumbnail. */
interface LibraryTransport {
    suspend fun loadPage(request: LibraryPageTransportRequest): LibraryTransportResult

    suspend fun loadThumbnail(request: LibraryThumbnailTransportRequest): LibraryThumbnailTransportResult
}

/** rawPageToken is the transport's own token (null for the first page). */
data class LibraryPageTransportRequest(
    val sessionId: String,
    val query: String,
    val rawPageToken: String?,
    val runtime: InputContextRuntime,
    val pageSize: Int,
)

data class LibraryThumbnailTransportRequest(
    val itemId: String,
    val thumbnail: String,
)

data class LibraryPageDto(
    val items: List<LibraryArtifactDto>,
    val nextPageToken: String? = null,
)

sealed class LibraryTransportResult {
    data class Success(val page: LibraryPageDto) : LibraryTransportResult()

    /**
     * retryable has no default, so every failure must state whether the caller may try again. code
     * and httpStatus are both optional and independent of each other.
     */
    data class Failure(
        val code: Int? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : LibraryTransportResult()
}

sealed class LibraryThumbnailTransportResult {
    /**
     * Success is a plain class, not a data class. Two results are equal only if they are the same
     * instance, and the byte array is never compared by content.
     */
    class Success(val bytes: ByteArray, val contentType: String? = null) : LibraryThumbnailTransportResult()

    data object Unavailable : LibraryThumbnailTransportResult()

    data class Failure(
        val code: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : LibraryThumbnailTransportResult()
}
