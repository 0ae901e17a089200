package com.bytedance.trae.login.traeauth

import android.content.Context
import com.bytedance.trae.common.apphost.AppHost

/** The signed-in session's tokens, kept in the app's private preferences. */
object TraeAuthStorage {
    private const val PREFS = "trae_auth"
    private const val KEY_JWT = "jwt_token"
    private const val KEY_JWT_EXPIRE_AT = "jwt_expire_at"

    private val prefs
        get() = AppHost.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveJwtToken(token: String, expireAt: Long?) {
        prefs.edit().putString(KEY_JWT, token).putLong(KEY_JWT_EXPIRE_AT, expireAt ?: 0L).apply()
    }

    /** The current JWT, or "" when signed out. */
    fun getJwtToken(): String = prefs.getString(KEY_JWT, null).orEmpty()
}
