/*
 * The two transcription backends; diagnostics logs the lowercase name as the provider field.
 */
package com.bytedance.trae.conversation.voice

internal enum class VoiceTranscriptionProvider {
    RTC,
    DOUBAO,
}
