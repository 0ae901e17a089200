/*
 * Computes the alog duration in milliseconds from the remote feedback configuration and falls back
 * to five hours.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.settings.KmpRemoteSettings
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

internal object FeedbackSettings {
    private const val FEEDBACK_CONFIG_KEY = "feedback_config"
    private const val ALOG_DURATION_KEY = "alog_dura"
    private const val DEFAULT_ALOG_DURATION_HOURS = 5L
    private const val MILLIS_PER_HOUR = 60L * 60L * 1000L

    fun alogDurationMillis(): Long {
        // Only a positive, unquoted integer is used, so a quoted "3", 2.5, 0, a missing key or any
        // thrown exception gives the default.
        val hours = runCatching {
            KmpRemoteSettings.jsonObject(FEEDBACK_CONFIG_KEY)
                ?.get(ALOG_DURATION_KEY)
                ?.jsonPrimitive
                ?.takeUnless { it.isString }
                ?.intOrNull
                ?.takeIf { it > 0 }
                ?.toLong()
        }.getOrNull() ?: DEFAULT_ALOG_DURATION_HOURS

        // For example, 2 hours gives 7,200,000 ms and the default gives 18,000,000 ms.
        return hours * MILLIS_PER_HOUR
    }
}
