/*
 * Request body for sharing turns of an existing chat session; turnIds carries user message ids.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class CreateShareRequest(
  @SerializedName("chat_session_id")
  val chatSessionId: String,
  @SerializedName("turn_ids")
  val turnIds: List<String>,
  @SerializedName("title")
  val title: String? = null,
)
