/*
 * Holds a chunk's offset within a block and its byte size, both defaulting to zero.
 */
package com.bytedance.gkfs.storage

data class ChunkBlockIndexingInfo(
    val offset: Long = 0,
    val size: Int = 0
)
