/*
 * Declares a settings interface, stored under "nova_settings", that exposes one nullable JSON
 * config.
 */
package com.bytedance.trae.network

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings
import com.google.gson.JsonObject

@Settings(storageKey = "nova_settings")
interface ITokenRefreshSettings : ISettings {
    val config: JsonObject?
}
