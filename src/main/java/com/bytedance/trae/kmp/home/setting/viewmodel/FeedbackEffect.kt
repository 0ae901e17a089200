package com.bytedance.trae.kmp.home.setting.viewmodel

/** One-off outcomes of the feedback session that the screen reacts to. */
sealed interface FeedbackEffect {
    data object SubmissionSucceeded : FeedbackEffect
}
