/*
 * Holds an account, its optional identity, a generation number and the current draft.
 */
package com.bytedance.trae.kmp.home.setting.feedback

data class FeedbackDraftSession(
    val account: FeedbackAccount,
    val identity: FeedbackIdentity?,
    val generation: Long,
    val draft: FeedbackDraft
)
