package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One conversation entry of the automation history.
 * [chatSessionId] is read from `cli_conversation_id`.
 */
@Serializable
internal data class LocalAutomationConversationDto(
    val id: String = "",
    @SerialName("cli_conversation_id") val chatSessionId: String = "",
    val status: JsonElement? = null,
    @SerialName("latest_task_status") val latestTaskStatus: String? = null,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
)
