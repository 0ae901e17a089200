/*
 * Outcome of one transport call: a response DTO, an unavailability reason, or a failure with error
 * details.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class ProjectFilesTransportResult {
    data class Success(
        val response: ProjectFilesResponseDto
    ) : ProjectFilesTransportResult()

    data class Unavailable(
        val reason: DataUnavailableReason
    ) : ProjectFilesTransportResult()

    /**
     * Only message and retryable are required, while code, httpStatus and requestId default to
     * null, so a failure can be reported without any HTTP status.
     */
    data class Failure(
        val code: String? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null
    ) : ProjectFilesTransportResult()
}
