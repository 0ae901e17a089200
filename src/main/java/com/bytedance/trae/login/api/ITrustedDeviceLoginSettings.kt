/*
 * Declares the remote settings group kept under the nova_settings storage key, holding the single
 * trusted-device re-login flag.
 */
package com.bytedance.trae.login.api

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings

/** The remote switch for re-login on a trusted device. */
@Settings(storageKey = "nova_settings")
interface ITrustedDeviceLoginSettings : ISettings {
    val isTrustedDeviceLoginEnabled: Boolean
}
