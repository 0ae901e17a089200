package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

/**
 * A missing files field decodes as an empty list rather than failing deserialization.
 */
@Serializable
internal data class AtFileDataDto(
    val files: List<AtFileItemDto> = emptyList()
)

// Declared in this file because a private top-level class is only visible within its own file.
@Serializable
internal data class AtFileEnvelopeDto(
    val success: Boolean = false,
    val data: AtFileDataDto? = null,
    val error: AtFileErrorDto? = null
)
