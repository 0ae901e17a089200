package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackCancellable {
    fun cancel()
}
