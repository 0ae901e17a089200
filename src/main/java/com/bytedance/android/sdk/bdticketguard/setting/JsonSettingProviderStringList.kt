/*
 * Turns a JSON array setting into a list of strings and remembers the last result. parse checks
 * one cached entry first, and on a miss it calls doParse and then replaces that entry. Elements
 * that throw during conversion are logged and dropped, so the list can be shorter than the array.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import com.bytedance.android.sdk.bdticketguard.TGLog
import org.json.JSONObject

/**
 * JSON 配置块中 JSONArray -> List<String> 的特化版本，带 configRef 级结果缓存。
 */
internal class JsonSettingProviderStringList(
    settingKey: String,
    defaultValue: List<String>,
    configProvider: () -> JSONObject?
) : BaseJsonSettingProvider<List<String>>(settingKey, defaultValue, configProvider) {

    /**
     * Volatile makes a newly stored entry visible to other threads. The entry is replaced as a
     * whole, so its three fields always belong together.
     */
    @Volatile
    private var cache: CacheEntry? = null

    override fun parse(
        config: JSONObject?,
        key: String,
        defaultValue: List<String>
    ): List<String> {
        // Reading cache once into a local keeps the checks and the returned result on the same
        // entry, even if another thread swaps cache in between.
        val existing = cache
        // Hits only for the same config and default instances; an equal new JSONObject is parsed again.
        if (existing != null && existing.configRef === config && existing.defaultRef === defaultValue) {
            return existing.result
        }
        val result = doParse(config, key, defaultValue)
        // Only one entry is kept, so alternating between two config objects parses on every call.
        // Concurrent misses may both parse, and the last write wins.
        cache = CacheEntry(configRef = config, defaultRef = defaultValue, result = result)
        return result
    }

    private fun doParse(
        config: JSONObject?,
        key: String,
        defaultValue: List<String>
    ): List<String> {
        // A null config, an absent key or a non-array value returns defaultValue itself. An empty
        // array gives an empty list, not the default.
        val arr = config?.optJSONArray(key) ?: return defaultValue
        val list = ArrayList<String>(arr.length())
        for (i in 0 until arr.length()) {
            // A failing element is skipped without stopping the loop, so later elements shift
            // down.
            try {
                list.add(arr.getString(i))
            } catch (e: Exception) {
                TGLog.e("TicketGuardSettings", "parse StringList $key error", e)
            }
        }
        return list
    }

    private data class CacheEntry(
        val configRef: JSONObject?,
        val defaultRef: List<String>,
        val result: List<String>
    )
}
