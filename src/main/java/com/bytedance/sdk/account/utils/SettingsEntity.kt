/*
 * Holds one setting in three layers: an override, a local value, and a value loaded from config.
 * get returns the first layer that is present, in that order. Each layer is a @Volatile field
 * replaced as a whole, so a reader sees either the old value or the new one. The companion helpers
 * refresh the loaded value from a config JSONObject. They also set or clear the override from an
 * overrideConfig, reading it under a key suffixed with overrideVersion.
 */
package com.bytedance.sdk.account.utils

import org.json.JSONObject

class SettingsEntity<T> @JvmOverloads constructor(val defaultValue: T, val overrideVersion: Int = 0) {
    @Volatile
    private var _settingValue: T = defaultValue

    fun updateValue(newValue: T) {
        _settingValue = newValue
    }

    /**
     * Optional separates "not set" from a set value, which may itself be null when T is nullable.
     */
    private sealed class Optional<out T> {
        object Absent : Optional<Nothing>()
        data class Present<out T>(val value: T) : Optional<T>()
    }

    @Volatile
    private var localValue: Optional<T> = Optional.Absent


    fun setLocalValue(newValue: T) {
        localValue = Optional.Present(newValue)
    }

    fun revokeLocalValue() {
        localValue = Optional.Absent
    }

    @Volatile
    private var override: Optional<T> = Optional.Absent

    fun setOverride(value: T) {
        override = Optional.Present(value)
    }

    fun revokeOverride() {
        override = Optional.Absent
    }

    /**
     * The local value is left in place, so get can still return it after this call.
     */
    fun restoreDefault() {
        _settingValue = defaultValue
        revokeOverride()
    }

    fun get(): T {
        // Each field is copied into a local once, so the type check and the value read use the
        // same snapshot even if another thread writes in between.
        val override = this.override
        val localValue = this.localValue
        return when {
            override is Optional.Present -> {
                (override as Optional.Present<T>).value
            }

            localValue is Optional.Present -> {
                (localValue as Optional.Present<T>).value
            }

            else -> _settingValue
        }
    }

    fun getOverrideKey(key: String): String {
        // For example, key "timeout" with overrideVersion 2 becomes "timeout_2". A version of 0 or
        // less keeps "timeout".
        return if (overrideVersion <= 0) key else "${key}_$overrideVersion"
    }

    companion object {
        inline fun <T> SettingsEntity<T>.updateFromJsonCustom(
            key: String,
            config: JSONObject?,
            overrideConfig: JSONObject?,
            readConfig: (JSONObject, String, T) -> T
        ) {
            val k = getOverrideKey(key)
            // The override is set only when the versioned key exists and is not JSON null.
            // Otherwise any earlier override is cleared on every update.
            if (overrideConfig?.has(k) == true && !overrideConfig.isNull(k)) {
                setOverride(readConfig(overrideConfig, k, defaultValue))
            } else {
                revokeOverride()
            }
            // A null config leaves the loaded value as it was, but the override has already been
            // refreshed above.
            config ?: return
            updateValue(readConfig(config, key, defaultValue))
        }

        @JvmStatic
        fun SettingsEntity<Boolean>.updateFromJsonBoolean(
            key: String,
            config: JSONObject?,
            overrideConfig: JSONObject?
        ) {
            val k = getOverrideKey(key)
            if (overrideConfig?.has(k) == true && !overrideConfig.isNull(k)) {
                // optBoolean returns defaultValue when the value cannot be read as a boolean.
                setOverride(overrideConfig.optBoolean(k, defaultValue))
            } else {
                revokeOverride()
            }
            config ?: return
            updateValue(config.optBoolean(key, defaultValue))
        }

        @JvmStatic
        fun SettingsEntity<String>.updateFromJsonString(
            key: String,
            config: JSONObject?,
            overrideConfig: JSONObject?
        ) {
            val k = getOverrideKey(key)
            if (overrideConfig?.has(k) == true && !overrideConfig.isNull(k)) {
                setOverride(
                    if (overrideConfig.isNull(k)) defaultValue
                    else overrideConfig.optString(k, defaultValue)
                )
            } else {
                revokeOverride()
            }
            config ?: return
            // A JSON null under the key stores defaultValue instead of reading it as a string.
            updateValue(
                if (config.isNull(key)) defaultValue
                else config.optString(key, defaultValue)
            )
        }

        @JvmStatic
        fun SettingsEntity<Long>.updateFromJsonLong(
            key: String,
            config: JSONObject?,
            overrideConfig: JSONObject?
        ) {
            val k = getOverrideKey(key)
            if (overrideConfig?.has(k) == true && !overrideConfig.isNull(k)) {
                setOverride(overrideConfig.optLong(k, defaultValue))
            } else {
                revokeOverride()
            }
            config ?: return
            // The plain key is used here, while the override is read under the versioned key.
            updateValue(config.optLong(key, defaultValue))
        }
    }
}
