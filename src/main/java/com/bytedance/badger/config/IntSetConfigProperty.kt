/*
 * Reads a JSON array of integers into an insertion-ordered set.
 */
package com.bytedance.badger.config

import org.json.JSONObject

internal class IntSetConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<Collection<Int>>
) : ConfigProperty<Collection<Int>>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: Collection<Int>): Set<Int> {
        // With no array under the key, the default is copied into a new set.
        val array = json.optJSONArray(key) ?: return LinkedHashSet(defaultValue)
        val result = LinkedHashSet<Int>()
        for (index in 0 until array.length()) {
            val item = array.opt(index)
            // Numbers are truncated and numeric strings parsed, others skipped; duplicates
            // collapse to the first, so [3, "3", "x", 1] gives [3, 1].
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
