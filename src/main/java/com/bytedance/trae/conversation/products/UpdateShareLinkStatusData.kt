/*
 * Gson-mapped share session id, status, artifact path and expiry for a share link; each is
 * nullable, so a missing key reads as null.
 */
package com.bytedance.trae.conversation.products

import com.google.gson.annotations.SerializedName

data class UpdateShareLinkStatusData(
    @SerializedName("share_session_id")
    val shareSessionId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("artifact_path")
    val artifactPath: String? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null
)
