/*
 * Reads one top-level key from the app settings, normalizes it, lets EffectiveSettings choose the
 * effective value, and returns that value as JSON object text.
 */
package com.bytedance.trae.kmp

import android.content.Context
import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.kmp.settings.KmpRemoteSettingsProvider
import com.bytedance.trae.settings.api.EffectiveSettings

internal class AndroidKmpRemoteSettingsProvider(
    context: Context,
) : KmpRemoteSettingsProvider {
    private val appContext = context.applicationContext ?: context

    override fun getJson(topLevelKey: String): String? {
        return try {
            val settings = SettingsManager.obtainSettingsFast(appContext)
            // A missing key still reaches EffectiveSettings, as null.
            val value = settings
                ?.appSettings
                ?.opt(topLevelKey)
                ?.let(AndroidKmpRemoteSettingsValue::jsonLikeValue)
                .let { EffectiveSettings.value(topLevelKey, it) }
            AndroidKmpRemoteSettingsValue.jsonObjectString(value)
        } catch (_: Throwable) {
            // Any failure while reading or converting settings yields null.
            null
        }
    }
}
