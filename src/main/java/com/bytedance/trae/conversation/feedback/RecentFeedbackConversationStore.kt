/*
 * Records and reads the latest conversation id per account by handing the account's key to a
 * backend; getInstance returns one store over an in-memory backend.
 */
package com.bytedance.trae.conversation.feedback

/**
 * The conversation each account sent to most recently, so feedback can name it. One store per
 * process, kept by account key in its backend.
 */
internal class RecentFeedbackConversationStore(
    private val backend: FeedbackConversationBackend = InMemoryFeedbackConversationBackend(),
) {
    fun record(account: FeedbackConversationAccount, conversationId: String) {
        backend.write(account.key, conversationId)
    }

    fun read(account: FeedbackConversationAccount): String? = backend.read(account.key)

    companion object {
        // Created on first access, under lazy's default synchronized mode.
        private val shared by lazy { RecentFeedbackConversationStore() }

        fun getInstance(): RecentFeedbackConversationStore = shared
    }
}
