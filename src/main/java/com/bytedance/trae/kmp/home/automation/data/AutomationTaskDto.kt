package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A scheduled task as the list and mutation responses carry it. Every property has a default, so
 * a payload that omits a key still decodes and the mapper decides what to drop.
 */
@Serializable
data class AutomationTaskDto(
    @SerialName("scheduled_task_id") val id: String = "",
    val name: String = "",
    val mode: String = "",
    @SerialName("trigger_type") val triggerType: String = "",
    @SerialName("trigger_config") val triggerConfig: AutomationTriggerConfigDto? = null,
    @SerialName("prompt_template") val promptTemplate: String? = null,
    val enabled: Boolean = false,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
    @SerialName("model_name") val modelName: String? = null,
    @SerialName("custom_model") val customModel: AutomationCustomModelDto? = null,
    @SerialName("repo_url") val repoUrl: String? = null,
    val ref: String? = null,
)
