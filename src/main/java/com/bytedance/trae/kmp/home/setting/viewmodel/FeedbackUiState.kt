/*
 * Holds the immutable snapshot a feedback screen renders, including the precomputed submitEnabled
 * and canAddAttachment flags so the UI needs no validation logic of its own.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAttachment

data class FeedbackUiState(
    val selectedType: FeedbackType? = null,
    val description: String = "",
    val contactInfo: String = "",
    val attachments: List<FeedbackAttachment> = emptyList(),
    val submitting: Boolean = false,
    val submissionFailed: Boolean = false,
    val submitEnabled: Boolean = false,
    val canAddAttachment: Boolean = true,
)
