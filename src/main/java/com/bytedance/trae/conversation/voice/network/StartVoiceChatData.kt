package com.bytedance.trae.conversation.voice.network

import com.google.gson.annotations.SerializedName

/** A voice chat's RTC room and the credentials that join it, as the start call answers them. */
data class StartVoiceChatData(
    @SerializedName("app_id")
    val appId: String? = null,
    @SerializedName("room_id")
    val roomId: String? = null,
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("token_expire_at")
    val tokenExpireAt: Long? = null,
    @SerializedName("expire_time")
    val expireTime: Long? = null,
) {
    val resolvedTokenExpireAtMillis: Long?
        get() = VoiceChatTokenPolicy.resolveExpireAtMillis(tokenExpireAt, expireTime)
}
