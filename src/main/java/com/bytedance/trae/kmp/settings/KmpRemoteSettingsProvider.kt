/*
 * Supplies the raw JSON text for a top-level settings key, or null.
 */
package com.bytedance.trae.kmp.settings

fun interface KmpRemoteSettingsProvider {
    fun getJson(topLevelKey: String): String?
}
