package com.bytedance.trae.kmp.home.setting.viewmodel

/** What the feedback form asks its session to do. */
sealed interface FeedbackAction {
    data class SelectType(val type: FeedbackType) : FeedbackAction

    data class UpdateDescription(val value: String) : FeedbackAction

    data class UpdateContactInfo(val value: String) : FeedbackAction

    data class RemoveAttachment(val id: String) : FeedbackAction

    data class RetryAttachment(val id: String) : FeedbackAction

    data object OpenPicker : FeedbackAction

    data object Submit : FeedbackAction

    data object Close : FeedbackAction
}
