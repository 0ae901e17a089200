/*
 * Supplies the raw route config as text, or null; a lambda can implement it.
 */
package com.bytedance.trae.conversation.voice

internal fun interface VoiceTranscriptionRouteConfigSource {
    fun read(): String?
}
