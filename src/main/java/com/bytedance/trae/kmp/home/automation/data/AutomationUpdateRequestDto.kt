/*
 * Holds the serializable body of an automation update request, mapping camelCase properties to
 * snake_case JSON keys.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so callers can set only some of them; name and ref use their
 * property names as keys.
 */
@Serializable
data class AutomationUpdateRequestDto(
    val name: String? = null,
    @SerialName("prompt_template") val promptTemplate: String? = null,
    @SerialName("trigger_config") val triggerConfig: AutomationTriggerConfigDto? = null,
    @SerialName("repo_url") val repoUrl: String? = null,
    val ref: String? = null,
    @SerialName("model_name") val modelName: String? = null,
    @SerialName("custom_model") val customModel: AutomationCustomModelDto? = null,
)
