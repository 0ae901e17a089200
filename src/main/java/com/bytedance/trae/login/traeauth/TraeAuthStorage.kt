package com.bytedance.trae.login.traeauth

import android.content.Context
import com.bytedance.trae.common.apphost.AppHost

/** The signed-in session's tokens, kept in the app's private preferences. */
object TraeAuthStorage {
    private const val PREFS = "trae_auth"
    private const val KEY_JWT = "jwt_token"
    private const val KEY_JWT_EXPIRE_AT = "jwt_expire_at"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_REFRESH_EXPIRE_AT = "refresh_expire_at"
    private const val KEY_LOGIN_PLATFORM = "login_platform"

    private val prefs
        get() = AppHost.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveJwtToken(token: String, expireAt: Long?) {
        prefs.edit().putString(KEY_JWT, token).putLong(KEY_JWT_EXPIRE_AT, expireAt ?: 0L).apply()
    }

    /** The current JWT, or "" when signed out. */
    fun getJwtToken(): String = prefs.getString(KEY_JWT, null).orEmpty()

    fun getJwtExpireAt(): Long = prefs.getLong(KEY_JWT_EXPIRE_AT, 0L)

    fun saveRefreshToken(token: String, expireAt: Long?) {
        prefs.edit().putString(KEY_REFRESH_TOKEN, token).putLong(KEY_REFRESH_EXPIRE_AT, expireAt ?: 0L).apply()
    }

    /** The refresh token of the session, or "" when there is none. */
    fun getRefreshToken(): String = prefs.getString(KEY_REFRESH_TOKEN, null).orEmpty()

    /** The platform the session signed in with, or "" when signed out. */
    fun getLoginPlatform(): String = prefs.getString(KEY_LOGIN_PLATFORM, null).orEmpty()

    /** Signing out: the session's tokens and platform are dropped. */
    fun clearSession() {
        prefs.edit().remove(KEY_JWT).remove(KEY_JWT_EXPIRE_AT).remove(KEY_REFRESH_TOKEN)
            .remove(KEY_REFRESH_EXPIRE_AT)
            .remove(KEY_LOGIN_PLATFORM).apply()
    }
}
