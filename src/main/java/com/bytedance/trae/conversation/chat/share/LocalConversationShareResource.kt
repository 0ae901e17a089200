/*
 * Gson-mapped description of one uploaded share resource; the preparer fills path, resourceUri,
 * kind and a "sha256:"-prefixed contentHash, and leaves fileToken null.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class LocalConversationShareResource(
    @SerializedName("path")
    val path: String,
    @SerializedName("resource_uri")
    val resourceUri: String,
    @SerializedName("kind")
    val kind: String,
    @SerializedName("content_hash")
    val contentHash: String,
    @SerializedName("file_token")
    val fileToken: String? = null
)
