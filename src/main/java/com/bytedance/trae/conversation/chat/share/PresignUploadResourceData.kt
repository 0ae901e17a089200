/*
 * Presign response fields, all optional; the preparer rejects a blank uploadUrl or resourceUri and
 * parses uploadHeaders as a JSON object string.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class PresignUploadResourceData(
    @SerializedName("upload_url")
    val uploadUrl: String? = null,
    @SerializedName("upload_headers")
    val uploadHeaders: String? = null,
    @SerializedName("resource_uri")
    val resourceUri: String? = null
)
