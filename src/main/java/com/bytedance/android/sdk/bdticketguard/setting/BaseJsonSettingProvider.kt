/*
 * Reads one typed value from a JSON config that is fetched anew on every get, with each subclass
 * deciding how to parse its key. A value passed to overrideDefault replaces the constructor
 * default for all later reads.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import org.json.JSONObject

internal abstract class BaseJsonSettingProvider<T>(
    private val settingKey: String,
    private val defaultValue: T,
    private val configProvider: () -> JSONObject?
) : ISettingProvider<T>() {

    // 使用私有 object 而非可空类型，避免当 T = String? 时，
    // null（表示无覆盖）与 actual null（表示覆盖值为 null）无法区分的问题。
    private object UNSET

    @Volatile
    private var overrideDefaultValue: Any? = UNSET

    override fun get(): T {
        val config = configProvider()
        @Suppress("UNCHECKED_CAST")
        val effectiveDefault = if (overrideDefaultValue === UNSET) defaultValue else overrideDefaultValue as T
        return parse(config, settingKey, effectiveDefault)
    }

    override fun overrideDefault(defaultValue: T) {
        overrideDefaultValue = defaultValue
    }

    abstract fun parse(config: JSONObject?, key: String, defaultValue: T): T
}
