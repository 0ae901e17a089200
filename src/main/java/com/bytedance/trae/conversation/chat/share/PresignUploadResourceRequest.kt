/*
 * Gson body asking for a presigned upload slot; the preparer puts the same CLI conversation id in
 * both session ids, and sets contentLength and contentHash from the bytes actually uploaded.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class PresignUploadResourceRequest(
    @SerializedName("local_session_id")
    val localSessionId: String,
    @SerializedName("chat_session_id")
    val chatSessionId: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("kind")
    val kind: String,
    @SerializedName("content_length")
    val contentLength: Long,
    @SerializedName("content_hash")
    val contentHash: String,
    @SerializedName("env")
    val env: String
)
