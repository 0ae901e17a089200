// Stand-in for the account SDK's list setting: the defaults, joined with (or replaced by) the list the settings hand out.
package com.bytedance.sdk.account.utils

import org.json.JSONArray

class SettingsListEntity<T>(settings: Collection<T>?, private val defaults: Set<T>, private val keepDefaults: Boolean) {
    constructor(settings: Collection<T>?, keepDefaults: Boolean) : this(settings, emptySet(), keepDefaults)

    /** The values in force: the defaults (when kept) and the set ones. */
    @Volatile
    var total: Set<T> = join(settings)
        private set

    private fun join(settings: Collection<T>?): Set<T> =
        if (keepDefaults || settings == null) defaults + settings.orEmpty() else settings.toSet()

    @Suppress("UNCHECKED_CAST")
    fun updateSettings(array: JSONArray?) {
        total = join(array?.let { (0 until it.length()).map { i -> it.get(i) as T } })
    }
}
