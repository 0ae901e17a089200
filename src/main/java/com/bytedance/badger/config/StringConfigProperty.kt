/*
 * Reads a string setting via JSONObject.optString, using the default when the key is missing.
 */
package com.bytedance.badger.config

import org.json.JSONObject

internal class StringConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<String>
) : ConfigProperty<String>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: String): String = json.optString(key, defaultValue)
}
