/*
 * Property delegate that re-reads the settings JSON on every access, letting subclasses decode one
 * typed value per key.
 */
package com.bytedance.badger.config

import org.json.JSONObject
import kotlin.reflect.KProperty

internal abstract class ConfigProperty<T>(
    private val globalSettings: GlobalSettings,
    private val key: String,
    private val defaultValue: Function0<T>
) {
    /**
     * 优先读取配置 JSON 中 key 对应的值，缺失时返回默认值。
     */
    operator fun getValue(thisRef: GlobalSettings, property: KProperty<*>): T {
        // Invoked on every read, so defaults backed by BadgerConfig.defaultConfig reflect its
        // current values; used as-is when getSettingsJson returns null.
        val fallback = defaultValue.invoke()
        val json = globalSettings.getSettingsJson()
        val overrideValue = json?.let { readValue(it, key, fallback) }
        return overrideValue ?: fallback
    }

    abstract fun readValue(json: JSONObject, key: String, defaultValue: T): T
}
