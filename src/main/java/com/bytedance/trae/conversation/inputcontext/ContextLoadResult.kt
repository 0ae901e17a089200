/*
 * Represents the outcome of a context load as a sealed hierarchy, so a when over it can cover
 * success and every stop reason exhaustively.
 */
package com.bytedance.trae.conversation.inputcontext

sealed class ContextLoadResult {
    data class Success(val page: ContextPage) : ContextLoadResult()

    data class AuthorizationRequired(
        val reason: ContextAuthorizationReason,
        val authorizationUrl: String? = null,
        val provider: String? = null,
    ) : ContextLoadResult()

    data class Unavailable(val reason: ContextUnavailableReason) : ContextLoadResult()

    /**
     * Carries an error: message and retryable must always be given, while code and requestId may
     * be absent.
     */
    data class Failure(
        val code: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : ContextLoadResult()
}
