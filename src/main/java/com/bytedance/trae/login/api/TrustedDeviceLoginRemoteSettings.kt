/*
 * Reads the remote trusted-device-login switch; missing settings, a null flag, or any thrown
 * exception all yield enabled.
 */
package com.bytedance.trae.login.api

import com.bytedance.news.common.settings.SettingsManager

object TrustedDeviceLoginRemoteSettings {

    @JvmStatic
    fun isEnabled(): Boolean {
        return runCatching {
            val settings = SettingsManager.obtain(ITrustedDeviceLoginSettings::class.java)
            settings?.isTrustedDeviceLoginEnabled ?: true
        }.getOrDefault(true)
    }
}
