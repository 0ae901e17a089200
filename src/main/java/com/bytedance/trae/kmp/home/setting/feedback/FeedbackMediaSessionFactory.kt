package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackMediaSessionFactory {
    /**
     * May return null, so callers must handle having no session.
     */
    fun create(): FeedbackMediaSession?
}
