/*
 * Persists the save-login-info choice in a local Keva repository behind two static accessors.
 */
package com.bytedance.trae.login.api

import com.bytedance.keva.Keva

object TrustedDeviceLoginSettings {
    private const val REPO_NAME = "trusted_device_login_settings"
    private const val KEY_SAVE_LOGIN_INFO_ENABLED = "save_login_info_enabled"

    /**
     * Opened on the first accessor call, not when the object loads.
     */
    private val repo by lazy { Keva.getRepo(REPO_NAME, 0) }

    @JvmStatic
    fun isSaveLoginInfoEnabled(): Boolean {
        // An unset key reads as true.
        return repo.getBoolean(KEY_SAVE_LOGIN_INFO_ENABLED, true)
    }

    @JvmStatic
    fun setSaveLoginInfoEnabled(enabled: Boolean) {
        repo.storeBoolean(KEY_SAVE_LOGIN_INFO_ENABLED, enabled)
    }
}
