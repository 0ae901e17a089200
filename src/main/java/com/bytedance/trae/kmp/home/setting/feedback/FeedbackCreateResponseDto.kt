package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.Serializable

/**
 * 功能：创建反馈接口响应数据契约。
 */
@Serializable
data class FeedbackCreateResponseDto(
    val success: Boolean = false,
    val message: String? = null,
)
