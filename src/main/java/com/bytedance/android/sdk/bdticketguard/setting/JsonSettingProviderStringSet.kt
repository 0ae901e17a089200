/*
 * Turns a JSON array setting into an ordered set of strings and remembers the last result. parse
 * checks one cached entry first, and on a miss it calls doParse and then replaces that entry.
 * Elements that throw during conversion are logged and skipped.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import com.bytedance.android.sdk.bdticketguard.TGLog
import org.json.JSONObject

/**
 * JSON 配置块中 JSONArray -> Set<String> 的特化版本，带 configRef 级结果缓存。
 */
internal class JsonSettingProviderStringSet(
    settingKey: String,
    defaultValue: Set<String>,
    configProvider: () -> JSONObject?
) : BaseJsonSettingProvider<Set<String>>(settingKey, defaultValue, configProvider) {

    /**
     * Volatile makes a newly stored entry visible to other threads, and each entry is replaced
     * whole.
     */
    @Volatile
    private var cache: CacheEntry? = null

    override fun parse(
        config: JSONObject?,
        key: String,
        defaultValue: Set<String>
    ): Set<String> {
        // Reading cache once into a local keeps the checks and the returned result on the same
        // entry, even if another thread replaces it meanwhile.
        val existing = cache
        // Hits only for the same config and default instances; an equal new JSONObject is parsed again.
        if (existing != null && existing.configRef === config && existing.defaultRef === defaultValue) {
            return existing.result
        }
        val result = doParse(config, key, defaultValue)
        // Only one entry is kept, so two alternating configs reparse on each call. Concurrent
        // misses may both parse, and the last write wins.
        cache = CacheEntry(configRef = config, defaultRef = defaultValue, result = result)
        return result
    }

    private fun doParse(
        config: JSONObject?,
        key: String,
        defaultValue: Set<String>
    ): Set<String> {
        // A null config, an absent key or a non-array value returns defaultValue itself. An empty
        // array gives an empty set.
        val arr = config?.optJSONArray(key) ?: return defaultValue
        // Keeps first-seen order and collapses duplicates: for example, ["a","b","a"] gives {a,
        // b}.
        val set = LinkedHashSet<String>()
        for (i in 0 until arr.length()) {
            try {
                set.add(arr.getString(i))
            } catch (e: Exception) {
                TGLog.e("TicketGuardSettings", "parse StringSet $key error", e)
            }
        }
        return set
    }

    private data class CacheEntry(
        val configRef: JSONObject?,
        val defaultRef: Set<String>,
        val result: Set<String>
    )
}
