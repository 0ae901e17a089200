/*
 * Creates a new source; the recorder calls it once per start.
 */
package com.bytedance.trae.conversation.voice.doubao

fun interface PcmAudioSourceFactory {
    fun create(): PcmAudioSource
}
