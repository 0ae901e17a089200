/*
 * Decodes one scheduled task definition from snake_case JSON and maps it to a TaskDefinition
 * tagged with the source the caller passes in. The mapping renames name to title, flattens the
 * trigger config into cron and timezone, and reduces pinned_at to plain text.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Every property has a default, so any field the JSON omits decodes to an empty string, false,
 * zero or null instead of failing.
 */
@Serializable
internal data class DefinitionDto(
    @SerialName("scheduled_task_id") val taskId: String = "",
    @SerialName("cli_id") val cliId: String? = null,
    @SerialName("cli_type") val cliType: String? = null,
    val name: String = "",
    @SerialName("trigger_type") val triggerType: String = "",
    val mode: String = "",
    @SerialName("execution_count") val executionCount: Int = 0,
    @SerialName("last_execution_status") val lastExecutionStatus: String? = null,
    @SerialName("last_execution_chat_session_status") val lastExecutionChatSessionStatus: Int? = null,
    @SerialName("prompt_template") val promptTemplate: String = "",
    @SerialName("trigger_config") val triggerConfig: DefinitionTriggerConfigDto? = null,
    val enabled: Boolean = false,
    @SerialName("model_name") val modelName: String? = null,
    @SerialName("custom_model") val customModel: TaskCustomModelDto? = null,
    @SerialName("repo_url") val repoUrl: String? = null,
    val ref: String? = null,
    @SerialName("ref_branch") val refBranch: String? = null,
    @SerialName("is_pinned") val isPinned: Boolean = false,
    @SerialName("pinned_at") val pinnedAt: JsonElement? = null,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
) {
    // A definition without a task id cannot be mapped and is dropped.
    fun domain(source: TaskDefinitionSource): TaskDefinition? {
        // isBlank also drops whitespace-only ids, and an omitted scheduled_task_id falls to the
        // empty default and is dropped here too.
        if (taskId.isBlank()) return null
        // cron is empty when trigger_config or its cron is absent. ref wins over ref_branch, so
        // ref null with ref_branch "main" gives "main". For pinned_at, only a primitive keeps its
        // text: 5 becomes "5", while JSON null, objects and arrays give null.
        return TaskDefinition(
            source = source,
            taskId = taskId,
            cliId = cliId,
            title = name,
            triggerType = triggerType,
            mode = mode,
            executionCount = executionCount,
            lastExecutionStatus = lastExecutionStatus,
            lastExecutionChatSessionStatus = lastExecutionChatSessionStatus,
            promptTemplate = promptTemplate,
            cron = triggerConfig?.cron.orEmpty(),
            timezone = triggerConfig?.timezone,
            modelName = modelName,
            customModel = customModel?.domain(),
            repoUrl = repoUrl,
            ref = ref ?: refBranch,
            enabled = enabled,
            isPinned = isPinned,
            pinnedAt = (pinnedAt as? JsonPrimitive)?.contentOrNull,
            createdAt = createdAt,
            updatedAt = updatedAt,
        )
    }
}
