/*
 * Reads CMP page toggles from the remote enable_cmp_pages setting, passes them through
 * EffectiveSettings and answers boolean lookups by key. configOrNull turns the Gson config into a
 * plain map, resolves it, then rebuilds a JsonObject, and isEnabled reads a primitive boolean from
 * that object. Every failure or missing value yields false.
 */
package com.bytedance.trae.kmp.settings

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.settings.api.EffectiveSettings
import com.bytedance.trae.utils.logger.FLogger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object CmpPageSettings {
    private const val TAG = "CmpPageSettings"
    private const val SETTINGS_DETAILS_KEY = "settings_details"
    private const val SITE_MESSAGE_KEY = "site_message"
    private const val DEVICE_MANAGEMENT_KEY = "device_management"

    /**
     * Resolves the config once and reuses it for all three keys, so the values come from a single
     * resolution.
     */
    fun readFeatureValues(): CmpFeatureValues {
        val config = configOrNull()
        return CmpFeatureValues(
            settingsDetailsEnabled = isEnabled(config, SETTINGS_DETAILS_KEY),
            siteMessageEnabled = isEnabled(config, SITE_MESSAGE_KEY),
            deviceManagementEnabled = isEnabled(config, DEVICE_MANAGEMENT_KEY),
        )
    }

    fun isDeviceManagementEnabled(): Boolean {
        return isEnabled(DEVICE_MANAGEMENT_KEY)
    }

    /**
     * Resolves the config anew on each call.
     */
    fun isEnabled(key: String): Boolean = isEnabled(configOrNull(), key)

    // The effective settings are resolved even when no remote config is available.
    private fun configOrNull(): JsonObject? {
        return runCatching {
            SettingsManager.obtain(ICmpPageSettings::class.java)?.enableCmpPages
        }.onFailure {
            FLogger.e(TAG, "obtain cmp page settings failed", it)
        }.getOrNull().let { config ->
            EffectiveSettings.value(
                "enable_cmp_pages",
                config?.entrySet()?.associate { (key, value) -> key to jsonValue(value) },
            ) as? Map<*, *>
        }?.let { config ->
            JsonObject().also { json ->
                config.forEach { (key, value) ->
                    if (key is String) {
                        json.add(key, Gson().toJsonTree(value))
                    }
                }
            }
        }
    }

    private fun jsonValue(element: JsonElement): Any? {
        return Gson().fromJson(element, Any::class.java)
    }

    private fun isEnabled(config: JsonObject?, key: String): Boolean {
        if (config == null) return false
        return runCatching {
            // Objects, arrays, null and missing keys give false without logging.
            config.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        }.onFailure {
            FLogger.e(TAG, "parse cmp page settings failed: $config", it)
        }.getOrDefault(false)
    }
}
