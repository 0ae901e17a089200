/*
 * Subclasses supply the JSON, which is nullable, so every property read must cope with null.
 */
package com.bytedance.badger.config

import org.json.JSONObject

/**
 * The settings object the config properties read from: each read looks up the current JSON.
 */
internal abstract class GlobalSettings {
    abstract fun getSettingsJson(): JSONObject?
}
