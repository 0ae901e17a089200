/*
 * Draft snapshot, draft clear, ignored upload callback and log-upload notifications all return
 * Unit with no side effect.
 */
package com.bytedance.trae.kmp.home.setting.feedback

/**
 * Observer that ignores every feedback domain event.
 */
object NoopFeedbackDomainObserver : FeedbackDomainObserver {
    /**
     * The draft JSON is neither parsed nor stored.
     */
    override fun onDraftSnapshot(identity: String, json: String) = Unit

    override fun onDraftCleared(identity: String) = Unit

    override fun onUploadCallbackIgnored(mediaId: String) = Unit

    override fun onALogUpload(scene: String, startTimeMillis: Long, endTimeMillis: Long) = Unit
}
