/*
 * Holds whole PCM chunks in arrival order up to a fixed byte limit. An append that would go past
 * the limit throws and leaves the buffer unchanged. drain returns every chunk oldest first and
 * empties the buffer.
 */
package com.bytedance.trae.conversation.voice.doubao

import java.util.ArrayDeque

class PcmAudioPrebuffer(
    private val maxSizeBytes: Int = PcmAudioConfig.PREBUFFER_SIZE_BYTES,
) {
    private val chunks = ArrayDeque<ByteArray>(PcmAudioConfig.PREBUFFER_CHUNK_CAPACITY)

    var sizeBytes: Int = 0
        private set

    init {
        require(maxSizeBytes > 0) { "maxSizeBytes must be positive" }
    }

    fun append(chunk: ByteArray) {
        if (chunk.isEmpty()) return
        // Summing as Long keeps a huge chunk from wrapping around past Int.MAX_VALUE and slipping
        // under the limit.
        val nextSize = sizeBytes.toLong() + chunk.size
        if (nextSize > maxSizeBytes) throw PcmAudioPrebufferOverflowException(
            maxSizeBytes = maxSizeBytes,
            attemptedSizeBytes = nextSize.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
        )
        chunks.addLast(chunk)
        sizeBytes = nextSize.toInt()
    }

    fun drain(): List<ByteArray> {
        if (chunks.isEmpty()) return emptyList()
        val drainedChunks = ArrayList<ByteArray>(chunks.size)
        while (chunks.isNotEmpty()) {
            drainedChunks.add(chunks.removeFirst())
        }
        sizeBytes = 0
        return drainedChunks
    }

    /**
     * Throws away the buffered chunks without returning them.
     */
    fun clear() {
        chunks.clear()
        sizeBytes = 0
    }
}
