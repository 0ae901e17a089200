/*
 * Reads an int setting via JSONObject.optInt, using the default when the key is missing or not
 * numeric.
 */
package com.bytedance.badger.config

import org.json.JSONObject

internal class IntConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<Int>
) : ConfigProperty<Int>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: Int): Int = json.optInt(key, defaultValue)
}
