/*
 * Holds the raw transport outcome: a page DTO, an authorization demand, or a failure with a retry
 * hint.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class LarkDocsTransportResult {
    data class Success(
        val page: LarkDocsPageDto,
    ) : LarkDocsTransportResult()

    /**
     * Every field may be null, so callers cannot rely on a provider or URL.
     */
    data class AuthorizationRequired(
        val provider: String? = null,
        val authorizationUrl: String? = null,
        val httpStatus: Int? = null,
        val requestId: String? = null,
    ) : LarkDocsTransportResult()

    /**
     * Only message and retryable are required.
     */
    data class Failure(
        val code: String? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : LarkDocsTransportResult()
}
