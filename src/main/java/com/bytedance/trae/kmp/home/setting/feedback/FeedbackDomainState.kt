package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType

/**
 * 功能：反馈页对外展示态。
 */
data class FeedbackDomainState(
    val selectedType: FeedbackType? = null,
    val description: String = "",
    val contactInfo: String = "",
    val attachments: List<FeedbackAttachment> = emptyList(),
    val submitting: Boolean = false,
    val submitFailed: Boolean = false,
)
