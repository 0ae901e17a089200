/*
 * Holds two wait durations in milliseconds, one used when a subtitle is present and one when it is
 * not, and builds them from optional JSON text. parse falls back to 2000 and 500 separately for
 * each key, so one bad or missing key does not discard the other key's value.
 */
package com.bytedance.trae.conversation.voice

import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class VoiceReleaseWaitConfig(
    val withSubtitleMillis: Long = DEFAULT_WITH_SUBTITLE_MILLIS,
    val withoutSubtitleMillis: Long = DEFAULT_WITHOUT_SUBTITLE_MILLIS,
) {
    fun waitMillis(hasSubtitle: Boolean): Long {
        return if (hasSubtitle) withSubtitleMillis else withoutSubtitleMillis
    }

    companion object {
        private const val DEFAULT_WITH_SUBTITLE_MILLIS = 2000L
        private const val DEFAULT_WITHOUT_SUBTITLE_MILLIS = 500L

        fun parse(rawConfig: String?): VoiceReleaseWaitConfig {
            // Null, blank or malformed text, or a root that is not an object, leaves jsonObj null,
            // so both fields take their defaults.
            val jsonObj = rawConfig?.takeIf { it.isNotBlank() }?.let { configText ->
                runCatching {
                    JsonParser.parseString(configText).asJsonObject
                }.getOrNull()
            }

            return VoiceReleaseWaitConfig(
                withSubtitleMillis = jsonObj.positiveLongOrNull("with_subtitle_ms")
                    ?: DEFAULT_WITH_SUBTITLE_MILLIS,
                withoutSubtitleMillis = jsonObj.positiveLongOrNull("without_subtitle_ms")
                    ?: DEFAULT_WITHOUT_SUBTITLE_MILLIS,
            )
        }

        /**
         * Accepts a number or a numeric string, so 1500 and "1500" both give 1500; "abc", a
         * missing key or a null receiver give null.
         */
        private fun JsonObject?.positiveLongOrNull(key: String): Long? {
            val value = this?.get(key)
                ?.takeIf { it.isJsonPrimitive }
                ?.asJsonPrimitive
                ?.let { primitive ->
                    when {
                        primitive.isNumber -> runCatching { primitive.asLong }.getOrNull()
                        primitive.isString -> primitive.asString.toLongOrNull()
                        else -> null
                    }
                }
            // Zero and negative values count as unset.
            return value?.takeIf { it > 0L }
        }
    }
}
