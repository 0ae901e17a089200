/*
 * Holds one replaceable remote-settings provider for the whole process and reads top-level keys
 * through it, parsing each raw string into a JSON object.
 */
package com.bytedance.trae.kmp.settings

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object KmpRemoteSettings {
    /**
     * Until configure is called, this default returns null for every key, so every lookup yields
     * null.
     */
    private var provider: KmpRemoteSettingsProvider = KmpRemoteSettingsProvider { null }

    /**
     * Later calls replace the earlier provider.
     */
    fun configure(provider: KmpRemoteSettingsProvider) {
        this.provider = provider
    }

    fun jsonObject(topLevelKey: String): JsonObject? {
        // A key the provider has no value for also yields null.
        val rawValue = provider.getJson(topLevelKey) ?: return null
        // Malformed JSON or a non-object element yields null.
        return runCatching {
            Json.parseToJsonElement(rawValue).jsonObject
        }.getOrNull()
    }
}
