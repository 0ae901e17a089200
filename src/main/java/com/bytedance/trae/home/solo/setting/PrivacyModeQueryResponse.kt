package com.bytedance.trae.home.solo.setting

import com.google.gson.annotations.SerializedName

/**
 * 隐私模式查询接口响应体
 */
data class PrivacyModeQueryResponse(
    @SerializedName("privacy_status")
    val privacyStatus: String? = null,
    @SerializedName("code")
    val code: Long = 0L,
    @SerializedName("message")
    val message: String? = null
)
