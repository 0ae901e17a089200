/*
 * Reads a nested JSON object under the key; parse ignores the default, so an absent or non-object
 * value yields null even after overrideDefault.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import org.json.JSONObject

internal class JsonSettingProviderObject(
    settingKey: String,
    configProvider: () -> JSONObject?
) : BaseJsonSettingProvider<JSONObject?>(settingKey, null, configProvider) {
    override fun parse(config: JSONObject?, key: String, defaultValue: JSONObject?): JSONObject? {
        return config?.optJSONObject(key)
    }
}
