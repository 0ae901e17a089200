/*
 * A pull-based PCM input: start, read until END_OF_STREAM, stop, then release.
 */
package com.bytedance.trae.conversation.voice.doubao

interface PcmAudioSource {
    fun start()

    fun read(
        target: ByteArray,
        offset: Int,
        length: Int,
    ): Int

    fun stop()

    fun release()

    companion object {
        const val END_OF_STREAM: Int = -1
    }
}
