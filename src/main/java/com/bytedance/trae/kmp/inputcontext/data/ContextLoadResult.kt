/*
 * Sealed result of loading a context page: either a page, or one of three non-page outcomes, so a
 * when over it can be exhaustive.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class ContextLoadResult {
    data class Success(val page: ContextPage) : ContextLoadResult()

    /**
     * Only message and retryable must be given; code, httpStatus and requestId default to null.
     */
    data class Failure(
        val code: String? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : ContextLoadResult()

    data class AuthorizationRequired(
        val reason: DataAuthorizationReason,
        val authorizationUrl: String? = null,
        val provider: String? = null,
    ) : ContextLoadResult()

    data class Unavailable(val reason: DataUnavailableReason) : ContextLoadResult()
}
