package com.bytedance.trae.conversation.imageupload

import com.google.gson.annotations.SerializedName

/**
 * STS Token 响应
 */
data class StsTokenResponse(
    @SerializedName("access_key_id")
    val accessKeyId: String,
    @SerializedName("secret_access_key")
    val secretAccessKey: String,
    @SerializedName("session_token")
    val sessionToken: String,
    @SerializedName("expired_time")
    val expiredTime: String,
    @SerializedName("current_time")
    val currentTime: String? = null,
    @SerializedName("service_id")
    val serviceId: String? = null
)
