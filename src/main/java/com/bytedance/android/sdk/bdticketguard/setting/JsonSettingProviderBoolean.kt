/*
 * Reads a boolean under the key, falling back to the effective default when the config is null or
 * the value is missing or not convertible.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import org.json.JSONObject

internal class JsonSettingProviderBoolean(
    settingKey: String,
    defaultValue: Boolean,
    configProvider: () -> JSONObject?
) : BaseJsonSettingProvider<Boolean>(settingKey, defaultValue, configProvider) {
    override fun parse(config: JSONObject?, key: String, defaultValue: Boolean): Boolean {
        return config?.optBoolean(key, defaultValue) ?: defaultValue
    }
}
