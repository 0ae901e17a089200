/*
 * Outcome of a feedback submission: success, or failure with an optional message.
 */
package com.bytedance.trae.kmp.home.setting.feedback

sealed interface FeedbackSubmitResult {
    data object Success : FeedbackSubmitResult

    data class Failure(val message: String? = null) : FeedbackSubmitResult
}
