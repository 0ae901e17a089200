/*
 * Keeps the session in one private preferences file. Each getter reads the file fresh, and each
 * save goes through apply, which updates the in-memory values at once and writes to disk in the
 * background. Missing strings read as "" and missing numbers as 0. clearSession removes what
 * belongs to the signed-in account.
 */
package com.bytedance.trae.login.traeauth

import android.content.Context
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.user.UserInfo

/** The signed-in session's tokens, kept in the app's private preferences. */
object TraeAuthStorage {
    private const val PREFS = "trae_auth"
    private const val KEY_JWT = "jwt_token"
    private const val KEY_JWT_EXPIRE_AT = "jwt_expire_at"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_REFRESH_EXPIRE_AT = "refresh_expire_at"
    private const val KEY_LOGIN_PLATFORM = "login_platform"
    private const val KEY_LAST_LOGIN_PLATFORM = "last_login_platform"
    private const val KEY_CLOUDIDE_SESSION = "cloudide_session"
    private const val KEY_LAST_EXCHANGE_SUCCESS_AT = "last_exchange_success_at"
    private const val KEY_USER_INFO = "user_info"
    private const val KEY_REGION = "region"

    /**
     * A getter, not a stored value: every access asks the application for the file by name, and
     * Android returns its cached instance.
     */
    private val prefs
        get() = AppHost.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveJwtToken(token: String, expireAt: Long?) {
        // A null expiry is stored as 0, the same value a missing one reads as.
        prefs.edit().putString(KEY_JWT, token).putLong(KEY_JWT_EXPIRE_AT, expireAt ?: 0L).apply()
    }

    /** The current JWT, or "" when signed out. */
    fun getJwtToken(): String = prefs.getString(KEY_JWT, null).orEmpty()

    fun getJwtExpireAt(): Long = prefs.getLong(KEY_JWT_EXPIRE_AT, 0L)

    fun saveRefreshToken(token: String, expireAt: Long?) {
        // Token and expiry go in one edit, so they are updated together.
        prefs.edit().putString(KEY_REFRESH_TOKEN, token).putLong(KEY_REFRESH_EXPIRE_AT, expireAt ?: 0L).apply()
    }

    /** When the refresh token expires (epoch milliseconds), or 0 when unknown. */
    fun getRefreshExpireAt(): Long = prefs.getLong(KEY_REFRESH_EXPIRE_AT, 0L)

    /** The refresh token of the session, or "" when there is none. */
    fun getRefreshToken(): String = prefs.getString(KEY_REFRESH_TOKEN, null).orEmpty()

    /** The platform the session signed in with, or "" when signed out. */
    fun getLoginPlatform(): String = prefs.getString(KEY_LOGIN_PLATFORM, null).orEmpty()

    fun saveLoginPlatform(platform: String) {
        // Written by TraeAuthManager only after a session chain succeeds.
        prefs.edit().putString(KEY_LOGIN_PLATFORM, platform).apply()
    }

    /** How this device last signed in ("phone", "one_tap", "douyin" …), kept after signing out, or "". */
    var lastLoginPlatform: String
        get() = prefs.getString(KEY_LAST_LOGIN_PLATFORM, null).orEmpty()
        set(value) = prefs.edit().putString(KEY_LAST_LOGIN_PLATFORM, value).apply()

    fun saveCloudideSession(session: String) {
        prefs.edit().putString(KEY_CLOUDIDE_SESSION, session).apply()
    }

    fun getCloudideSession(): String = prefs.getString(KEY_CLOUDIDE_SESSION, null).orEmpty()

    /** When the last token exchange succeeded, in epoch seconds. */
    fun saveLastExchangeSuccessAt(epochSeconds: Long) {
        // Unlike the token expiries, this value is in seconds.
        prefs.edit().putLong(KEY_LAST_EXCHANGE_SUCCESS_AT, epochSeconds).apply()
    }

    fun saveUserInfo(userInfo: UserInfo) {
        // Stored as toJson's string; getUserInfo parses it back with fromJson.
        prefs.edit().putString(KEY_USER_INFO, userInfo.toJson()).apply()
    }

    /** The signed-in user's info, or null when none was fetched. */
    fun getUserInfo(): UserInfo? = prefs.getString(KEY_USER_INFO, null)?.let(UserInfo::fromJson)

    fun saveRegion(region: String) {
        // Written in the same file as the tokens, so clearSession drops it with them.
        prefs.edit().putString(KEY_REGION, region).apply()
    }

    /** The signed-in user's region, or "" when unknown. */
    fun getRegion(): String = prefs.getString(KEY_REGION, null).orEmpty()

    /** Signing out: the session's tokens, platform and user are dropped. */
    fun clearSession() {
        // Each expiry goes with its token; the last login platform and the last exchange time are
        // not removed, so the way this device last signed in survives a logout.
        prefs.edit().remove(KEY_JWT).remove(KEY_JWT_EXPIRE_AT).remove(KEY_REFRESH_TOKEN)
            .remove(KEY_REFRESH_EXPIRE_AT)
            .remove(KEY_LOGIN_PLATFORM).remove(KEY_CLOUDIDE_SESSION).remove(KEY_USER_INFO).remove(KEY_REGION).apply()
    }
}
