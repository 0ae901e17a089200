/*
 * Passes a conversation state message unchanged to the given listener, without filtering or
 * buffering.
 */
package com.bytedance.trae.conversation.brainstorm

import com.bytedance.trae.conversation.voice.ConversationStateMessage

internal suspend fun emitConversationState(
    listener: BMVoiceChatSessionManager.Listener,
    state: ConversationStateMessage
) {
    listener.onConversationStateChanged(state)
}
