package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/**
 * code is required when decoding; an absent data field becomes null.
 */
@Serializable
data class ExplorerLocationEnvelope(
    val code: Long,
    val data: ExplorerLocationDto? = null,
)
