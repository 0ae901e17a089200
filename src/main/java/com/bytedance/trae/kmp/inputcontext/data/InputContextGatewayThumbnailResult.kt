/*
 * Thumbnail counterpart of the gateway page result, with no authorization case.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class InputContextGatewayThumbnailResult {
    /**
     * Because this data class holds a ByteArray, its generated equals and hashCode compare the
     * array by reference, not by content.
     */
    data class Success(
        val bytes: ByteArray,
        val contentType: String? = null,
    ) : InputContextGatewayThumbnailResult()

    data class Failure(
        val code: String? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : InputContextGatewayThumbnailResult()

    data class Unavailable(val reason: DataUnavailableReason) : InputContextGatewayThumbnailResult()
}
