/*
 * Declares one string setting, the raw voice transcription provider config, read from the
 * nova_settings store.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "nova_settings")
interface IVoiceTranscriptionRouteSettings : ISettings {
    fun getVoiceTranscriptionProviderConfig(): String
}
