package com.bytedance.trae.kmp.inputcontext.data

/** Input context record thumbnail loading result. */
sealed class ContextThumbnailResult {
    /** Thumbnail payload. `contentType` is the optional MIME type of the bytes. */
    data class Success(
        val bytes: ByteArray,
        val contentType: String? = null,
    ) : ContextThumbnailResult()

    /** The thumbnail cannot be provided for this source, with the reason. */
    data class Unavailable(val reason: DataUnavailableReason) : ContextThumbnailResult()

    /** Thumbnail loading failed with an optional HTTP status, error code, and request ID. */
    data class Failure(
        val code: String? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : ContextThumbnailResult()
}
