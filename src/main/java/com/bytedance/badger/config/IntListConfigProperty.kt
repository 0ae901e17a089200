/*
 * Reads a JSON array of integers into a list that keeps order and duplicates.
 */
package com.bytedance.badger.config

import org.json.JSONObject

internal class IntListConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<Collection<Int>>
) : ConfigProperty<Collection<Int>>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: Collection<Int>): List<Int> {
        // With no array under the key, a copy of the default is returned.
        val array = json.optJSONArray(key) ?: return ArrayList(defaultValue)
        val result = ArrayList<Int>(array.length())
        for (index in 0 until array.length()) {
            val item = array.opt(index)
            // Numbers are truncated with toInt and numeric strings parsed; others are skipped, so
            // [1, "2", "x", 3.7] gives [1, 2, 3].
            val value = when (item) {
                is Number -> item.toInt()
                is String -> item.toIntOrNull()
                else -> null
            }
            if (value != null) {
                result.add(value)
            }
        }
        return result
    }
}
