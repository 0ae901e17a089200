package com.bytedance.trae.login.traeauth

internal suspend fun exchangeRefreshToken(refreshResult: TraeGetRefreshTokenResult): TraeExchangeTokenResult {
    // Throws NullPointerException before any exchange when refreshToken is null.
    return TraeAuthManager.doExchangeTokenOrThrow(refreshResult.refreshToken!!)
}
