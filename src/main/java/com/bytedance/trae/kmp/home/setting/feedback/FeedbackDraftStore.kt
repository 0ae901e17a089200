/*
 * Synchronous per-account draft persistence that loads, saves and clears drafts keyed by account.
 */
package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackDraftStore {
    fun load(account: FeedbackAccount): FeedbackDraft
    fun save(account: FeedbackAccount, draft: FeedbackDraft)
    fun clear(account: FeedbackAccount)
}
