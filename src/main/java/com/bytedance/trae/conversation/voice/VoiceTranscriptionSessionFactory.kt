/*
 * Builds a transcription session on each call; a lambda can implement it.
 */
package com.bytedance.trae.conversation.voice

internal fun interface VoiceTranscriptionSessionFactory {
    fun create(): VoiceTranscriptionSession
}
