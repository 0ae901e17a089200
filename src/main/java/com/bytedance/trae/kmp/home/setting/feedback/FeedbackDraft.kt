package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType

/**
 * 功能：反馈页草稿快照。
 */
data class FeedbackDraft(
    val selectedType: FeedbackType? = null,
    val description: String = "",
    val attachments: List<FeedbackRemoteAttachment> = emptyList(),
    val contactInfo: String = "",
)
