/*
 * Reads a string under the key, using the default for a null config or missing key; non-string
 * values come back as text, so 5 becomes "5".
 */
package com.bytedance.android.sdk.bdticketguard.setting

import org.json.JSONObject

internal class JsonSettingProviderString(
    settingKey: String,
    defaultValue: String,
    configProvider: () -> JSONObject?
) : BaseJsonSettingProvider<String>(settingKey, defaultValue, configProvider) {
    override fun parse(config: JSONObject?, key: String, defaultValue: String): String {
        return config?.optString(key, defaultValue) ?: defaultValue
    }
}
