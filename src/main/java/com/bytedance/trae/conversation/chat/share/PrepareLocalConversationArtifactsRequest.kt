/*
 * Gson body for the Hub artifact prepare request, carrying the conversation id, an environment
 * label and the artifacts built by the preparer.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class PrepareLocalConversationArtifactsRequest(
    @SerializedName("conversation_id")
    val conversationId: String,
    @SerializedName("env")
    val env: String,
    @SerializedName("artifacts")
    val artifacts: List<LocalConversationShareArtifact>
)
