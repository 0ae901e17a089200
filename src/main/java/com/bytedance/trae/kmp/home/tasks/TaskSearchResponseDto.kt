/*
 * Serializable wire form of a task search response; every field has a default, so keys missing
 * from the payload decode as empty lists or nulls instead of failing.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TaskSearchResponseDto(
    @SerialName("highlight_keywords") val highlightKeywords: List<String> = emptyList(),
    val items: List<TaskSearchItemDto> = emptyList(),
    val total: Long? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("page_index") val pageIndex: Int? = null,
)
