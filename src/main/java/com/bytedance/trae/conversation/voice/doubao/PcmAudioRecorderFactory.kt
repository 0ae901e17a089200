/*
 * Supplies new recorders, because each instance starts only once.
 */
package com.bytedance.trae.conversation.voice.doubao

fun interface PcmAudioRecorderFactory {
    fun create(): PcmAudioRecorderContract
}
