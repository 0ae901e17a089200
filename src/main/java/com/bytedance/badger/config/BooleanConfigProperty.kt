/*
 * Reads a boolean setting via JSONObject.optBoolean, which gives the default when the key is
 * missing or not convertible.
 */
package com.bytedance.badger.config

import org.json.JSONObject

internal class BooleanConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<Boolean>
) : ConfigProperty<Boolean>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: Boolean): Boolean = json.optBoolean(key, defaultValue)
}
