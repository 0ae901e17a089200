/*
 * Deserializable page of executions; absent JSON fields default to an empty list and a null
 * next-page token.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AutomationExecutionListDataDto(
    val items: List<AutomationExecutionDto> = emptyList(),
    @SerialName("next_page_token") val nextPageToken: String? = null,
)
