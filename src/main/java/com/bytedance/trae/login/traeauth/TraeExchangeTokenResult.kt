package com.bytedance.trae.login.traeauth

/** The answer to ExchangeToken: the JWT, and a new refresh token when the server rotates it (expiries in epoch milliseconds). */
data class TraeExchangeTokenResult(
    val token: String?,
    val tokenExpireAt: Long?,
    val refreshToken: String?,
    val refreshExpireAt: Long?,
)
