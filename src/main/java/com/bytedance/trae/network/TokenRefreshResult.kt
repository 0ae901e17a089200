/*
 * Sealed, so a when over a refresh result must handle both Success and Failure.
 */
package com.bytedance.trae.network

/** Outcome of one token refresh: the new token, or why it failed and what to do about it. */
sealed class TokenRefreshResult {
    data class Success(val newToken: String) : TokenRefreshResult()

    /**
     * errorMessage may be null, while errorCode is always present.
     */
    data class Failure(
        val errorCode: String,
        val errorMessage: String?,
        val action: TokenRefreshFailureAction,
    ) : TokenRefreshResult()
}
