/*
 * Holds one custom model configuration as a kotlinx.serialization data class, with SerialName
 * mapping snake_case keys such as config_name onto camelCase properties.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so input that lacks any of these keys still
 * decodes, leaving that property null.
 */
@Serializable
data class AutomationCustomModelDto(
    val provider: String? = null,
    @SerialName("is_preset") val isPreset: Boolean? = null,
    @SerialName("config_name") val configName: String? = null,
    @SerialName("config_source") val configSource: Int? = null,
    @SerialName("model_name") val modelName: String? = null,
    @SerialName("display_model_name") val displayModelName: String? = null,
    @SerialName("use_remote_service") val useRemoteService: Boolean? = null,
    val multimodal: Boolean? = null,
    @SerialName("prompt_max_tokens") val promptMaxTokens: Int? = null,
    @SerialName("toolcall_history_max_tokens") val toolcallHistoryMaxTokens: Int? = null,
)
