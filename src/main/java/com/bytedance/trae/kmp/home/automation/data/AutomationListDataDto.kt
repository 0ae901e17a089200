/*
 * Deserializes one listing page of automation tasks; missing fields default to an empty list and
 * null token.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AutomationListDataDto(
    val items: List<AutomationTaskDto> = emptyList(),
    @SerialName("next_page_token")
    val nextPageToken: String? = null
)
