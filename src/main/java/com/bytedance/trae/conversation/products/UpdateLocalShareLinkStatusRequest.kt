/*
 * Gson request body carrying conversation id, share id and new status under snake_case keys; all
 * three are required and non-null.
 */
package com.bytedance.trae.conversation.products

import com.google.gson.annotations.SerializedName

data class UpdateLocalShareLinkStatusRequest(
    @SerializedName("conversation_id")
    val conversationId: String,
    @SerializedName("share_id")
    val shareId: String,
    @SerializedName("status")
    val status: String
)
