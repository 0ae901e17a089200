/*
 * Serializable file-tree entry; absent path and name decode to null, absent type to "file".
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
internal data class SessionFileTreeEntryDto(
    val path: String? = null,
    val name: String? = null,
    val type: String = "file",
)
