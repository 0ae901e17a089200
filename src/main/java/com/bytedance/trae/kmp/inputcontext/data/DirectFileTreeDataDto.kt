/*
 * Serializable file-tree payload: an optional commit and four string lists, each defaulting to
 * empty when missing from input.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
internal data class DirectFileTreeDataDto(
    val commit: String? = null,
    val directories: List<String> = emptyList(),
    val files: List<String> = emptyList(),
    val symlinks: List<String> = emptyList(),
    val submodules: List<String> = emptyList(),
)
