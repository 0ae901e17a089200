/*
 * Gson model of a share link whose fields map from snake_case JSON keys. Every field defaults to
 * null, so any missing key stays null. isAuditing is true only when status is exactly "auditing".
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class ShareLinkInfo(
    @SerializedName("share_session_id")
    val shareSessionId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("anonymous")
    val anonymous: Boolean? = null,
) {
    val isAuditing: Boolean
        get() = status == "auditing"
}
