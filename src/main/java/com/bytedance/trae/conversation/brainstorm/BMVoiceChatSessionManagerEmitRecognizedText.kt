/*
 * Forwards text and MessageRole to onRecognizedText, a separate callback from onFinalText and
 * onSubtitleText.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitRecognizedText(
    listener: BMVoiceChatSessionManager.Listener,
    text: String,
    role: BMVoiceChatSessionManager.MessageRole
) {
    listener.onRecognizedText(text, role)
}
