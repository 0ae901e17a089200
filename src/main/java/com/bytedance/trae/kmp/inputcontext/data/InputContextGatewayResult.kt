/*
 * Outcomes a gateway can report for a page load; toPublicResult maps each case onto the matching
 * ContextLoadResult.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class InputContextGatewayResult {
    data class Success(val page: ContextPage) : InputContextGatewayResult()

    /**
     * The authorization URL and provider may both be absent, leaving only the reason.
     */
    data class AuthorizationRequired(
        val reason: DataAuthorizationReason,
        val authorizationUrl: String? = null,
        val provider: String? = null,
    ) : InputContextGatewayResult()

    /**
     * Only message and retryable must be given; code, HTTP status and request id default to null.
     */
    data class Failure(
        val code: String? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : InputContextGatewayResult()

    data class Unavailable(val reason: DataUnavailableReason) : InputContextGatewayResult()
}
