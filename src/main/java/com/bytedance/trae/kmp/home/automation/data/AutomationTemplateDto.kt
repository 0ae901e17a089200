/*
 * Holds one automation template as decoded with kotlinx.serialization, renaming snake_case JSON
 * keys to camelCase properties and nesting trigger and custom model objects in their own DTOs.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so JSON lacking a key still decodes; missing required-looking text
 * fields become empty strings and optional ones null.
 */
@Serializable
data class AutomationTemplateDto(
    @SerialName("template_id")
    val id: String = "",
    val name: String = "",
    val description: String? = null,
    @SerialName("icon_url")
    val iconUrl: String? = null,
    @SerialName("run_target")
    val runTarget: String = "",
    @SerialName("prompt_template")
    val promptTemplate: String? = null,
    val mode: String = "",
    @SerialName("trigger_type")
    val triggerType: String = "",
    @SerialName("trigger_config")
    val triggerConfig: AutomationTriggerConfigDto? = null,
    @SerialName("model_name")
    val modelName: String? = null,
    @SerialName("custom_model")
    val customModel: AutomationCustomModelDto? = null,
    @SerialName("repo_url")
    val repoUrl: String? = null,
    val ref: String? = null,
)
