/*
 * Serializable holder for conversation entries and an integer total; missing fields default to an
 * empty list and zero.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

@Serializable
internal data class LocalAutomationHistoryDataDto(
    val conversations: List<LocalAutomationConversationDto> = emptyList(),
    val total: Int = 0,
)
