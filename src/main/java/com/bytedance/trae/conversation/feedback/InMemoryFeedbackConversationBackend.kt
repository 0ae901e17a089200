/*
 * Holds the backend's values in a ConcurrentHashMap that lives only as long as this instance, so
 * concurrent reads, writes and clears need no outside locking.
 */
package com.bytedance.trae.conversation.feedback

import java.util.concurrent.ConcurrentHashMap

internal class InMemoryFeedbackConversationBackend : FeedbackConversationBackend {
    private val values = ConcurrentHashMap<String, String>()

    override fun read(key: String): String? = values[key]

    override fun write(key: String, value: String) {
        values[key] = value
    }

    override fun clear(key: String) {
        values.remove(key)
    }
}
