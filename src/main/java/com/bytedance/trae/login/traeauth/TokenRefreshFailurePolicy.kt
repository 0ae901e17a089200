/*
 * Maps a token-refresh error code to logout, retry or keeping the session. The interceptor variant
 * starts from the same table and, when logoutOnExchangeFailure is set, turns any still-unmatched
 * code into a logout unless it looks transient.
 */
package com.bytedance.trae.login.traeauth

import com.bytedance.trae.network.TokenRefreshFailureAction

/**
 * Shared failure policy for Token refresh.
 */
object TokenRefreshFailurePolicy {

    fun resolve(errorCode: String?): TokenRefreshFailureAction {
        return when (errorCode) {
            "20101",
            "20311",
            "20404",
            "20324" -> TokenRefreshFailureAction.LOGOUT

            "20116",
            "20117" -> TokenRefreshFailureAction.RETRY

            else -> TokenRefreshFailureAction.KEEP_SESSION
        }
    }

    fun resolveForInterceptor(
        errorCode: String?,
        logoutOnExchangeFailure: Boolean
    ): TokenRefreshFailureAction {
        val baseAction = resolve(errorCode)
        // Example: "503" with the flag set stays KEEP_SESSION because 503 lies in 500..599, while
        // "abc" falls through to LOGOUT.
        if (!logoutOnExchangeFailure || baseAction != TokenRefreshFailureAction.KEEP_SESSION) {
            return baseAction
        }

        return if (isTransientFailure(errorCode)) {
            TokenRefreshFailureAction.KEEP_SESSION
        } else {
            TokenRefreshFailureAction.LOGOUT
        }
    }

    private fun isTransientFailure(errorCode: String?): Boolean {
        // Null and non-numeric codes other than the four listed give false, because toIntOrNull
        // returns null.
        return when (errorCode) {
            "timeout", "exception", "session_changed", "10000" -> true
            else -> errorCode?.toIntOrNull()?.let { it in 500..599 } ?: false
        }
    }
}
