package com.bytedance.trae.login.traeauth

/** The answer to GetRefreshToken: the session's refresh token and when it expires (epoch milliseconds). */
data class TraeGetRefreshTokenResult(
    val refreshToken: String?,
    val refreshExpireAt: Long?,
)
