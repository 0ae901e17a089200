/*
 * File-tree payload in which a missing path decodes as null and missing entries decode as an empty
 * list.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
internal data class SessionFileTreeDataDto(
    val path: String? = null,
    val entries: List<SessionFileTreeEntryDto> = emptyList()
)
