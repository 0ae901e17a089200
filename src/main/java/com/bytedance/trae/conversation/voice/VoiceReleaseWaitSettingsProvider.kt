/*
 * Reads the raw wait setting through SettingsManager and parses it. Any exception while obtaining
 * it is logged and treated as null, so callers get the default config instead of a failure.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.utils.logger.TraeLogUtil

object VoiceReleaseWaitSettingsProvider {
    private const val TAG = "VoiceReleaseWaitSettings"

    fun snapshot(): VoiceReleaseWaitConfig {
        val rawConfig = runCatching {
            SettingsManager.obtain(IVoiceReleaseWaitSettings::class.java)?.getVoiceReleaseWaitConfig()
        }.onFailure {
            TraeLogUtil.w(TAG, "obtain voice release wait settings failed", it)
        }.getOrNull()

        return VoiceReleaseWaitConfig.parse(rawConfig)
    }
}
