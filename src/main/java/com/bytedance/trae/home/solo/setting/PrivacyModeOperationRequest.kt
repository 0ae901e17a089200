package com.bytedance.trae.home.solo.setting

import com.google.gson.annotations.SerializedName

/**
 * 隐私模式设置接口请求体
 */
data class PrivacyModeOperationRequest(
    @SerializedName("switch")
    val switch: String
)
