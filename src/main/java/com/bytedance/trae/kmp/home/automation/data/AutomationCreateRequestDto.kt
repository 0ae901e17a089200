/*
 * Serializable wire form of an automation creation request, using kotlinx.serialization with
 * snake_case JSON keys set through SerialName.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike AutomationCreateRequest, this type requires non-null modelName and promptTemplate. It
 * takes trigger fields where the request has a cron string, and customModel, repoUrl and ref
 * default to null.
 */
@Serializable
data class AutomationCreateRequestDto(
    val name: String,
    @SerialName("trigger_type") val triggerType: String,
    @SerialName("trigger_config") val triggerConfig: AutomationTriggerConfigDto,
    @SerialName("prompt_template") val promptTemplate: String,
    val mode: String,
    @SerialName("model_name") val modelName: String,
    @SerialName("custom_model") val customModel: AutomationCustomModelDto? = null,
    @SerialName("repo_url") val repoUrl: String? = null,
    val ref: String? = null,
)
