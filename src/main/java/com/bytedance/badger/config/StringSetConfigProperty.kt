/*
 * Reads a JSON array into an insertion-ordered set of strings, with duplicates kept once.
 */
package com.bytedance.badger.config

import org.json.JSONObject

internal class StringSetConfigProperty(
    globalSettings: GlobalSettings,
    key: String,
    defaultValue: Function0<Collection<String>>
) : ConfigProperty<Collection<String>>(globalSettings, key, defaultValue) {
    override fun readValue(json: JSONObject, key: String, defaultValue: Collection<String>): Set<String> {
        val source = defaultValue
        // With no array under the key, the default is copied into a new set.
        val array = json.optJSONArray(key) ?: return LinkedHashSet(source)
        val result = LinkedHashSet<String>()
        for (index in 0 until array.length()) {
            // Each entry goes through optString, so non-string entries are stored as text instead
            // of skipped.
            result.add(array.optString(index))
        }
        return result
    }
}
