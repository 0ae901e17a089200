/*
 * Maps a login method to its tracker event context; trusted-device logins are tagged with the
 * platform of the previous login instead of their own type.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.tracker.LoginEventContext
import com.bytedance.trae.login.traeauth.TraeAuthStorage

object MainlandLoginEventContextResolver {
    @JvmStatic
    fun from(method: LoginMethod): LoginEventContext {
        if (method != LoginMethod.TRUSTED_DEVICE) {
            return LoginEventContext(method.trackerType)
        }

        // Any exception while reading storage gives an empty string, which fails the check below.
        val lastPlatform = runCatching { TraeAuthStorage.lastLoginPlatform }.getOrDefault("")
        // Stored "douyin" is kept, while stored "email" or an empty string becomes "one_tap".
        val normalizedPlatform = lastPlatform.takeIf { isTrustedDevicePlatform(it) } ?: "one_tap"
        return LoginEventContext.trustedDevice(normalizedPlatform)
    }

    @JvmStatic
    fun isTrustedDevicePlatform(platform: String): Boolean {
        return when (platform) {
            "phone", "one_tap", "douyin" -> true
            else -> false
        }
    }
}
