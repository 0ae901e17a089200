/*
 * Regroups an arbitrary stream of PCM bytes into fixed-size chunks. Each append copies input into
 * a pending buffer and emits every buffer that fills, in order. Whatever is left waits for the
 * next append, and flush hands back that partial tail.
 */
package com.bytedance.trae.conversation.voice.doubao

class PcmAudioChunker(
    private val chunkSizeBytes: Int = PcmAudioConfig.CHUNK_SIZE_BYTES,
) {
    private var pending = ByteArray(chunkSizeBytes)
    private var pendingSize = 0

    init {
        require(chunkSizeBytes > 0) { "chunkSizeBytes must be positive" }
    }

    fun append(
        bytes: ByteArray,
        offset: Int = 0,
        length: Int = bytes.size - offset,
        onChunk: (ByteArray) -> Unit,
    ) {
        requireValidRange(bytes, offset, length)
        var sourceOffset = offset
        var remaining = length
        while (remaining > 0) {
            // Copies only up to the free space. Example: 6400-byte chunks, 6000 pending and 1000
            // new bytes copy 400 and emit one chunk, then 600 remain pending.
            val copySize = minOf(remaining, chunkSizeBytes - pendingSize)
            bytes.copyInto(
                destination = pending,
                destinationOffset = pendingSize,
                startIndex = sourceOffset,
                endIndex = sourceOffset + copySize,
            )
            pendingSize += copySize
            sourceOffset += copySize
            remaining -= copySize
            if (pendingSize == chunkSizeBytes) {
                val completedChunk = pending
                // A fresh buffer is allocated because the completed array is given to onChunk and
                // may be kept by it.
                pending = ByteArray(chunkSizeBytes)
                pendingSize = 0
                onChunk(completedChunk)
            }
        }
    }

    /**
     * Returns null when nothing is pending, otherwise a copy trimmed to the pending length,
     * shorter than a full chunk.
     */
    fun flush(): ByteArray? {
        if (pendingSize == 0) return null
        val result = pending.copyOf(pendingSize)
        pending = ByteArray(chunkSizeBytes)
        pendingSize = 0
        return result
    }
}
