/*
 * Gson model for the error object in local conversation artifact data; every field is optional and
 * defaults to null.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class HubLocalConversationShareError(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("target")
    val target: String? = null
)
