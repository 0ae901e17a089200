/*
 * Turns a saved LoginInfo into request parameters and matches it against a response's
 * "trust_users" list to build a TrustedDeviceAccount. findTrustedUser selects the entry, and
 * toTrustedDeviceAccount prefers that entry's values over LoginInfo's. nonBlankOrNull trims each
 * value, so blank strings fall through to the next source.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.save.entity.LoginInfo
import com.bytedance.sdk.account.save.entity.LoginType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

/**
 * The map is mutable so that the optional platform key can be added after it is built.
 */
internal fun LoginInfo.toTrustUsersParams(secUserId: String): Map<String, String> {
    val params = mutableMapOf(
        "last_sec_user_id" to secUserId,
        "last_login_way" to LoginType.serverType(type).toString(),
        "last_login_time" to time.toString()
    )
    // Only login type 6 carries the platform name in info.
    if (type == 6) {
        nonBlankOrNull(info)?.let { params["last_login_platform"] = it }
    }
    return params
}

/**
 * Returns the first match. Non-object entries are skipped, and a missing array yields null; the
 * secUserId argument itself is not trimmed.
 */
internal fun JSONObject.findTrustedUser(secUserId: String): JSONObject? {
    val users = optJSONArray("trust_users") ?: return null
    for (index in 0 until users.length()) {
        val user = users.optJSONObject(index) ?: continue
        if (user.optString("sec_user_id").trim() == secUserId) {
            return user
        }
    }
    return null
}

internal fun JSONObject.toTrustedDeviceAccount(
    loginInfo: LoginInfo,
    secUserId: String
): TrustedDeviceAccount {
    // Each chain stops at the first non-blank value. For example, a blank screen_name and a
    // nick_name of " Kai " yield "Kai".
    val displayName = nonBlankOrNull(optString("screen_name"))
        ?: nonBlankOrNull(optString("nick_name"))
        ?: nonBlankOrNull(loginInfo.screenName)
        ?: nonBlankOrNull(loginInfo.platformScreenName)
    val avatarUrl = nonBlankOrNull(optString("avatar_url"))
        ?: nonBlankOrNull(loginInfo.avatarUrl)
        ?: nonBlankOrNull(loginInfo.platformAvatarUrl)

    return TrustedDeviceAccount(
        secUserId = secUserId,
        profile = TrustedDeviceProfile(displayName, avatarUrl),
        lastLoginWay = LoginType.serverType(loginInfo.type),
        lastLoginTime = loginInfo.time,
        lastLoginPlatform = if (loginInfo.type == 6) {
            nonBlankOrNull(loginInfo.info)
        } else {
            null
        }
    )
}

/**
 * Returns the trimmed text, or null for null, empty or whitespace-only input.
 */
internal fun nonBlankOrNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }
