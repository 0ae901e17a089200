/*
 * Both overloads hand the token to TraeAuthManager for exchange and let its exceptions propagate.
 */
package com.bytedance.trae.login.traeauth

internal suspend fun exchangeRefreshToken(refreshResult: TraeGetRefreshTokenResult): TraeExchangeTokenResult {
    // Throws NullPointerException before any exchange if refreshToken is null.
    return TraeAuthManager.doExchangeTokenOrThrow(refreshResult.refreshToken!!)
}

internal suspend fun exchangeRefreshToken(refreshToken: String): TraeExchangeTokenResult {
    return TraeAuthManager.doExchangeTokenOrThrow(refreshToken)
}
