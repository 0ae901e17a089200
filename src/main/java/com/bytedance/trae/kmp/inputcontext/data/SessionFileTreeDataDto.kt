package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

/**
 * A missing path stays null; missing entries become an empty list.
 */
@Serializable
private data class SessionFileTreeDataDto(
    val path: String? = null,
    val entries: List<SessionFileTreeEntryDto> = emptyList()
)
