/*
 * Gson-mapped status, share id, expiry and target for a local share link; each is nullable, so a
 * missing key reads as null.
 */
package com.bytedance.trae.conversation.products

import com.google.gson.annotations.SerializedName

data class UpdateLocalShareLinkStatusData(
    @SerializedName("expires_at")
    val expiresAt: String? = null,
    @SerializedName("share_id")
    val shareId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("target")
    val target: String? = null
)
