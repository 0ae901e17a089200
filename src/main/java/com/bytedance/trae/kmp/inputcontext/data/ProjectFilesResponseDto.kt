/*
 * Serializable project files response where absent fields decode as an empty item list and a null
 * cursor.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectFilesResponseDto(
    val items: List<ProjectFileAssetDto> = emptyList(),
    val nextCursor: String? = null,
)
