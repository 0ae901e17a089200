package com.bytedance.trae.kmp.home.setting.feedback

internal sealed interface FeedbackSubmitResult {
    data object Success : FeedbackSubmitResult

    /**
     * The failure message is optional and defaults to null.
     */
    data class Failure(val message: String? = null) : FeedbackSubmitResult
}
