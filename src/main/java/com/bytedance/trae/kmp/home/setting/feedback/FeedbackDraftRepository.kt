/*
 * Opens a per-account draft session asynchronously; save and clear then act on that session.
 */
package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackDraftRepository {
    suspend fun open(account: FeedbackAccount): FeedbackDraftSession
    fun save(session: FeedbackDraftSession, draft: FeedbackDraft)
    fun clear(session: FeedbackDraftSession)
}
