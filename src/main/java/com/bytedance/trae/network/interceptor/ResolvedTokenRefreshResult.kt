/*
 * Maps a refresh outcome to a single course of action for the interceptor. A when over it must
 * handle all three cases.
 */
package com.bytedance.trae.network.interceptor

import com.bytedance.trae.network.TokenRefreshResult

/** What the interceptor does after a refresh: retry with the new token, keep the session, or log out. */
internal sealed class ResolvedTokenRefreshResult {
    data class UseNewToken(val token: String) : ResolvedTokenRefreshResult()

    /**
     * The failure is kept here so its code, message and action stay attached to the decision.
     */
    data class KeepSession(val failure: TokenRefreshResult.Failure) : ResolvedTokenRefreshResult()

    data class Logout(val failure: TokenRefreshResult.Failure) : ResolvedTokenRefreshResult()
}
