/*
 * Reads an int under the key, returning the default for a null config or missing key; a number
 * such as 3.9 truncates to 3.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import org.json.JSONObject

internal class JsonSettingProviderInt(
    settingKey: String,
    defaultValue: Int,
    configProvider: () -> JSONObject?
) : BaseJsonSettingProvider<Int>(settingKey, defaultValue, configProvider) {
    override fun parse(config: JSONObject?, key: String, defaultValue: Int): Int {
        return config?.optInt(key, defaultValue) ?: defaultValue
    }
}
