package com.bytedance.trae.network

/**
 * Metadata about a flush operation.
 */
data class FlushResult(
    /** Messages to dispatch. */
    val messagesToDispatch: List<Pair<WsMessage, Boolean>>,
    /** True if a gap still remains after flushing. */
    val hasRemainingGap: Boolean,
    /** Sequence number where the remaining gap starts, or null. */
    val gapStartSeq: Long?
)
