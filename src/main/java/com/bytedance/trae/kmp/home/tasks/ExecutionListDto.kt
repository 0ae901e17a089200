/*
 * Decodes one page of executions, where absent items become an empty list and an absent
 * next_page_token becomes null.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ExecutionListDto(
    val items: List<ExecutionDto> = emptyList(),
    @SerialName("next_page_token") val nextPageToken: String? = null,
)
