/*
 * Converts a deserialized project-files payload into a ProjectFilesResponseDto, normalizing each
 * asset and optionally keeping the paging cursor.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocalProjectFilesDataDto(
    val items: List<LocalProjectFileAssetDto> = emptyList(),
    val entries: List<LocalProjectFileAssetDto> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null
) {
    fun normalized(includeNextCursor: Boolean): ProjectFilesResponseDto {
        // Entries are used only when items is empty; if both hold elements, entries is ignored.
        val rawItems = items.ifEmpty { entries }
        return ProjectFilesResponseDto(
            items = rawItems.map { it.normalized() },
            nextCursor = nextCursor.takeIf { includeNextCursor }
        )
    }
}
