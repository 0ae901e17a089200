/*
 * Wraps one ProjectFilesResponseDto, kept as a type separate from CachedLocalDirectory despite the
 * same shape.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal data class CachedSessionTree(
    val response: ProjectFilesResponseDto,
)
