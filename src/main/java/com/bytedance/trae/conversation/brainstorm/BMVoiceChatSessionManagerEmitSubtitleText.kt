/*
 * Forwards text and MessageRole to onSubtitleText, the listener's subtitle callback, unchanged.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitSubtitleText(
    listener: BMVoiceChatSessionManager.Listener,
    text: String,
    role: BMVoiceChatSessionManager.MessageRole
) {
    listener.onSubtitleText(text, role)
}
