/*
 * Supplies the current route snapshot that the resolver and warmup code switch on.
 */
package com.bytedance.trae.conversation.voice

internal interface VoiceTranscriptionRouteProvider {
    fun snapshot(): VoiceTranscriptionRouteSnapshot
}
