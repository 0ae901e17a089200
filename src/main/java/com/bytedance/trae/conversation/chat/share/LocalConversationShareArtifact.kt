/*
 * Gson model of one artifact to prepare, with its target strings, kind and message id, all
 * non-null in the Kotlin types.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class LocalConversationShareArtifact(
    @SerializedName("targets")
    val targets: List<String>,
    @SerializedName("kind")
    val kind: String,
    @SerializedName("message_id")
    val messageId: String
)
