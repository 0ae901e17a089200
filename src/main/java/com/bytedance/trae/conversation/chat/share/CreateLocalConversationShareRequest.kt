/*
 * Request body for sharing a conversation held on the device. Gson maps the fields to snake_case
 * keys. It carries the built messages and prepared resources, and creatorName is omitted from the
 * constructor call unless given.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class CreateLocalConversationShareRequest(
  @SerializedName("local_session_id")
  val localSessionId: String,
  @SerializedName("chat_session_id")
  val chatSessionId: String,
  @SerializedName("env")
  val env: String,
  @SerializedName("source_updated_at")
  val sourceUpdatedAt: String,
  @SerializedName("title")
  val title: String,
  @SerializedName("mode")
  val mode: String,
  @SerializedName("anonymous")
  val anonymous: Boolean,
  @SerializedName("messages")
  val messages: List<LocalConversationShareMessage>,
  @SerializedName("resources")
  val resources: List<LocalConversationShareResource>,
  @SerializedName("creator_name")
  val creatorName: String? = null,
)
