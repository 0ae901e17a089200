package com.bytedance.trae.home.solo.setting

import com.google.gson.annotations.SerializedName

/**
 * 隐私模式设置接口响应体
 */
data class PrivacyModeOperationResponse(
    @SerializedName("code")
    val code: Long = 0L,
    @SerializedName("message")
    val message: String? = null
)
