/*
 * Decodes the JSON record of a conversation's latest task and converts it to the domain model.
 * Every property defaults to null, so a missing key decodes without error, and snake_case keys map
 * through SerialName.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationLatestTaskDto(
    val id: String? = null,

    @SerialName("conversation_id")
    val conversationId: String? = null,

    @SerialName("cli_task_id")
    val cliTaskId: String? = null,

    val status: String? = null,

    @SerialName("err_code")
    val errCode: String? = null,

    @SerialName("submit_time")
    val submitTime: String? = null,

    @SerialName("run_start_time")
    val runStartTime: String? = null,

    @SerialName("created_at")
    val createdAt: String? = null,

    @SerialName("updated_at")
    val updatedAt: String? = null,

    val source: ConversationSourceDto? = null,
) {
    /**
     * Copies each field unchanged, so timestamps stay strings. The nested source is converted with
     * its own domain() only when present; otherwise it stays null.
     */
    fun domain() = TaskConversationLatestTask(
        id = id,
        conversationId = conversationId,
        cliTaskId = cliTaskId,
        status = status,
        errCode = errCode,
        submitTime = submitTime,
        runStartTime = runStartTime,
        createdAt = createdAt,
        updatedAt = updatedAt,
        source = source?.domain(),
    )
}
