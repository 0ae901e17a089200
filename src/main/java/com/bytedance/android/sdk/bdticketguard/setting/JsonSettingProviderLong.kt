/*
 * Reads a long under the key, returning the default for a null config or for a missing or
 * non-numeric value.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import org.json.JSONObject

internal class JsonSettingProviderLong(
    settingKey: String,
    defaultValue: Long,
    configProvider: () -> JSONObject?
) : BaseJsonSettingProvider<Long>(settingKey, defaultValue, configProvider) {
    override fun parse(config: JSONObject?, key: String, defaultValue: Long): Long {
        return config?.optLong(key, defaultValue) ?: defaultValue
    }
}
