/*
 * Turns one JSON conversation record, whose keys are snake_case, into the TaskConversation domain
 * model. Any key missing from the payload takes its declared default, which is an empty string,
 * false or null. domain() first rejects records that lack identifiers. It then copies the fields
 * across, passes the nested latest task and source through their own domain() calls, and reduces
 * the loosely typed status to text.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * The status field is kept as a raw JsonElement so that a value of any JSON shape decodes into it.
 * Only a primitive status survives mapping. The chat session id is read from the
 * "cli_conversation_id" key.
 */
@Serializable
internal data class ConversationDto(
    val id: String = "",
    @SerialName("parent_conversation_id") val parentConversationId: String? = null,
    @SerialName("cli_conversation_id") val chatSessionId: String = "",
    @SerialName("user_id") val userId: String? = null,
    @SerialName("cli_id") val cliId: String? = null,
    @SerialName("cli_type") val cliType: String? = null,
    val environment: String? = null,
    val title: String = "",
    val workspace: String? = null,
    @SerialName("owner_project_absolute_path") val ownerProjectAbsolutePath: String? = null,
    @SerialName("owner_project_workspace_status") val ownerProjectWorkspaceStatus: String? = null,
    @SerialName("owner_project_id") val ownerProjectId: String? = null,
    @SerialName("latest_project_id") val latestProjectId: String? = null,
    @SerialName("repo_branch") val repoBranch: String? = null,
    @SerialName("latest_task_id") val latestTaskId: String? = null,
    @SerialName("latest_task") val latestTask: ConversationLatestTaskDto? = null,
    val source: ConversationSourceDto? = null,
    @SerialName("git_uri") val gitUri: String? = null,
    val mode: String = "",
    val status: JsonElement? = null,
    @SerialName("latest_task_status") val latestTaskStatus: String? = null,
    @SerialName("latest_task_update_time") val latestTaskUpdateTime: String? = null,
    @SerialName("cli_conversation_status") val cliConversationStatus: Int? = null,
    @SerialName("icon_type") val iconType: String? = null,
    @SerialName("hidden_status") val hiddenStatus: String? = null,
    @SerialName("scheduled_task_id") val scheduledTaskId: String? = null,
    @SerialName("is_default_folder") val isDefaultFolder: Boolean = false,
    @SerialName("is_pinned") val isPinned: Boolean = false,
    @SerialName("pinned_at") val pinnedAt: String? = null,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
) {
    // A conversation without an id or a chat session id has no domain form.
    fun domain(): TaskConversation? {
        // Because isBlank() is used, an id made only of whitespace, such as " ", counts as
        // missing. Both fields default to "", so a record that omits either key maps to null
        // rather than to a conversation with an empty identifier.
        if (id.isBlank() || chatSessionId.isBlank()) return null
        // A primitive status such as "running" or 3 becomes the text "running" or "3". A JSON
        // null, an object or an array becomes null. The latest task's local folder is read from
        // the raw nested DTO, so it is null whenever latest_task or its source is absent.
        return TaskConversation(
            id = id,
            chatSessionId = chatSessionId,
            title = title,
            cliType = cliType,
            environment = environment,
            cliId = cliId,
            mode = mode,
            status = (status as? JsonPrimitive)?.contentOrNull,
            userId = userId,
            parentConversationId = parentConversationId,
            repoBranch = repoBranch,
            latestTaskId = latestTaskId,
            latestTaskStatus = latestTaskStatus,
            latestTaskUpdateTime = latestTaskUpdateTime,
            latestTask = latestTask?.domain(),
            source = source?.domain(),
            cliConversationStatus = cliConversationStatus,
            workspace = workspace,
            ownerProjectAbsolutePath = ownerProjectAbsolutePath,
            ownerProjectWorkspaceStatus = ownerProjectWorkspaceStatus,
            latestTaskSourceLocalFolder = latestTask?.source?.localFolder,
            ownerProjectId = ownerProjectId,
            latestProjectId = latestProjectId,
            gitUri = gitUri,
            iconType = iconType,
            hiddenStatus = hiddenStatus,
            scheduledTaskId = scheduledTaskId,
            isDefaultFolder = isDefaultFolder,
            isPinned = isPinned,
            pinnedAt = pinnedAt,
            createdAt = createdAt,
            updatedAt = updatedAt,
        )
    }
}
