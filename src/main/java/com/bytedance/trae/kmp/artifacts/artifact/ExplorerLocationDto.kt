package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/**
 * url defaults to null, so a payload without it still decodes.
 */
@Serializable
data class ExplorerLocationDto(
    val url: String? = null,
)
