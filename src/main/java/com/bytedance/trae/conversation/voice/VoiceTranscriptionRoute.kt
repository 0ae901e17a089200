/*
 * Lists the transcription backends a snapshot can select, plus DISABLED for none.
 */
package com.bytedance.trae.conversation.voice

internal enum class VoiceTranscriptionRoute {
    RTC,
    DOUBAO,
    DISABLED
}
