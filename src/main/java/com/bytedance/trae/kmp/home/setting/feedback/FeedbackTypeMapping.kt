package com.bytedance.trae.kmp.home.setting.feedback

/**
 * 反馈类型映射
 */
internal data class FeedbackTypeMapping(
    val issueType: String,
    val subtype: String?
)
