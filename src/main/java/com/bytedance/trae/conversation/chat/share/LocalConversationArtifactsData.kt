/*
 * Gson model returned by both the prepare and status calls for local conversation artifacts; every
 * field is nullable.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

/**
 * shareResources is read from artifact_results or, through Gson's alternate name, from resources;
 * when serialized it is written as artifact_results.
 */
data class LocalConversationArtifactsData(
    @SerializedName("task_id")
    val taskId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("retry_after_ms")
    val retryAfterMs: Long? = null,
    @SerializedName(value = "artifact_results", alternate = ["resources"])
    val shareResources: List<HubLocalConversationShareResource>? = null,
    @SerializedName("failed_targets")
    val failedTargets: List<String>? = null,
    @SerializedName("error")
    val error: HubLocalConversationShareError? = null
)
