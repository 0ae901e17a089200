/*
 * Holds a task's custom model settings as one serializable value: provider and model names, token
 * limits, reasoning-effort options and API endpoint settings.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so decoding succeeds when any field is missing,
 * and callers must treat null as unset.
 */
@Serializable
data class TaskCustomModel(
    val provider: String? = null,
    val isPreset: Boolean? = null,
    val configName: String? = null,
    val configSource: Int? = null,
    val modelName: String? = null,
    val displayModelName: String? = null,
    val useRemoteService: Boolean? = null,
    val multimodal: Boolean? = null,
    val promptMaxTokens: Int? = null,
    val toolcallHistoryMaxTokens: Int? = null,
    val reasoningEffort: String? = null,
    val reasoningEffortAlias: String? = null,
    val reasoningEffortMap: Map<String, String>? = null,
    val vendorId: String? = null,
    val apiStyle: String? = null,
    val apiHost: String? = null,
    val apiKey: String? = null,
    val compatible: Boolean? = null,
)
