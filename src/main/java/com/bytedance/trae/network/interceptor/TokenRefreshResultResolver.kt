/*
 * Maps a provider refresh result to one of three outcomes for the 401 path: use a new token, keep
 * the session, or log out. An initial RETRY failure calls the retry lambda exactly once, and that
 * second result is resolved with no further retry.
 */
package com.bytedance.trae.network.interceptor

import com.bytedance.trae.network.TokenRefreshFailureAction
import com.bytedance.trae.network.TokenRefreshResult

internal object TokenRefreshResultResolver {

    fun resolve(
        initialResult: TokenRefreshResult,
        retry: () -> TokenRefreshResult,
    ): ResolvedTokenRefreshResult {
        return when (initialResult) {
            is TokenRefreshResult.Success -> ResolvedTokenRefreshResult.UseNewToken(initialResult.newToken)

            is TokenRefreshResult.Failure -> when (initialResult.action) {
                TokenRefreshFailureAction.RETRY -> resolveFinalResult(retry())
                TokenRefreshFailureAction.KEEP_SESSION -> ResolvedTokenRefreshResult.KeepSession(initialResult)
                TokenRefreshFailureAction.LOGOUT -> ResolvedTokenRefreshResult.Logout(initialResult)
            }
        }
    }

    /**
     * A second RETRY is treated like KEEP_SESSION, so here only Success or LOGOUT change the
     * session.
     */
    private fun resolveFinalResult(result: TokenRefreshResult): ResolvedTokenRefreshResult {
        return when (result) {
            is TokenRefreshResult.Success -> ResolvedTokenRefreshResult.UseNewToken(result.newToken)

            is TokenRefreshResult.Failure -> when (result.action) {
                TokenRefreshFailureAction.RETRY,
                TokenRefreshFailureAction.KEEP_SESSION,
                -> ResolvedTokenRefreshResult.KeepSession(result)

                TokenRefreshFailureAction.LOGOUT -> ResolvedTokenRefreshResult.Logout(result)
            }
        }
    }
}
