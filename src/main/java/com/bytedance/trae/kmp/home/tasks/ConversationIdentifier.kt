/*
 * Tags an identifier string as a conversation id or a chat session id; the sealed type makes
 * `when` branches exhaustive.
 */
package com.bytedance.trae.kmp.home.tasks

sealed interface ConversationIdentifier {
    val value: String

    data class ConversationId(override val value: String) : ConversationIdentifier
    data class ChatSessionId(override val value: String) : ConversationIdentifier
}
