/*
 * Forwards text and its MessageRole unchanged to the listener's onFinalText callback.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitFinalText(
    listener: BMVoiceChatSessionManager.Listener,
    text: String,
    role: BMVoiceChatSessionManager.MessageRole
) {
    listener.onFinalText(text, role)
}
