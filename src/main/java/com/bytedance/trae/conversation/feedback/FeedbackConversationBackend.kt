/*
 * Abstracts a string key-value store; read returns null when nothing is stored under the key.
 */
package com.bytedance.trae.conversation.feedback

internal interface FeedbackConversationBackend {
    fun read(key: String): String?
    fun write(key: String, value: String)
    fun clear(key: String)
}
