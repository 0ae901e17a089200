/*
 * Records a chunk's id, its block id, its reference strings, its position inside the block and a
 * time cost. Equality and hashing use only id, blockId and blockInfo.
 */
package com.bytedance.gkfs.storage

import com.bytedance.gkfs.io.BlockIdentifier
import com.bytedance.gkfs.io.ChunkIdentifier

data class ChunkIndexingInfo(
    @Transient val id: ChunkIdentifier,
    val blockId: BlockIdentifier,
    val reference: Array<String>,
    @Transient val blockInfo: ChunkBlockIndexingInfo = ChunkBlockIndexingInfo(),
    @Transient val timeCost: Long
) {
    /**
     * Counted and cached on first access; array length is fixed, so this stays accurate.
     */
    val rc by lazy { reference.size }

    // Identity ignores reference and timeCost
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChunkIndexingInfo

        if (id != other.id) return false
        if (blockId != other.blockId) return false
        if (blockInfo != other.blockInfo) return false

        return true
    }

    /**
     * Hashes the same three fields equals compares, so equal instances share a hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + blockId.hashCode()
        result = 31 * result + blockInfo.hashCode()
        return result
    }

}
