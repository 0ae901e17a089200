package com.bytedance.trae.kmp.home.setting.feedback

/**
 * Creates a media session that fails every pick and upload request.
 */
object NoopFeedbackMediaSessionFactory : FeedbackMediaSessionFactory {
    /**
     * Returns the same shared singleton on every call, never a new session.
     */
    override fun create(): FeedbackMediaSession = NoopFeedbackMediaSession
}
