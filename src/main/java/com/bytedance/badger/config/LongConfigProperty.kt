/*
 * Reads a long setting via JSONObject.optLong, using the default when the key is missing or not
 * numeric.
 */
package com.bytedance.badger.config

import org.json.JSONObject

internal class LongConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<Long>
) : ConfigProperty<Long>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: Long): Long = json.optLong(key, defaultValue)
}
