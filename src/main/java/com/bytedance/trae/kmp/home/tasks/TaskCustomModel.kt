package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding tolerates absent keys and leaves them null.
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
    val toolcallHistoryMaxTokens: Int? = null
)
