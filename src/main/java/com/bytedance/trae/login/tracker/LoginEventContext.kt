/*
 * Carries the login-type fields every login tracker event adds; putInto writes them into the
 * event's parameters, adding the trusted-device platform only when it is set.
 */
package com.bytedance.trae.login.tracker

import org.json.JSONObject

/** What a login event says about how the user signs in: the login type, and for a trusted-device login the platform it re-uses. */
data class LoginEventContext(
    val loginType: String,
    val trustedDevicePlatform: String? = null,
) {
    fun putInto(params: JSONObject): JSONObject = params.apply {
        put("login_type", loginType)
        trustedDevicePlatform?.let { put("trusted_device_platform", it) }
    }

    companion object {
        @JvmStatic
        fun trustedDevice(platform: String): LoginEventContext = LoginEventContext("trusted_device", platform)
    }
}
