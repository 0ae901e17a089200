/*
 * Carries one custom model configuration as an immutable value, with every field nullable and
 * defaulting to null, so callers can set any subset by name.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationCustomModel(
    val provider: String? = null,
    val isPreset: Boolean? = null,
    val configName: String? = null,
    val configSource: Int? = null,
    val modelName: String? = null,  // 模型名称
    val displayModelName: String? = null,
    val useRemoteService: Boolean? = null,
    val multimodal: Boolean? = null,
    val promptMaxTokens: Int? = null,
    val toolcallHistoryMaxTokens: Int? = null
)
