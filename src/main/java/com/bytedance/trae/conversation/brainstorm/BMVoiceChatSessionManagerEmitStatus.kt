/*
 * Forwards a session Status value unchanged to the listener's onStatus callback.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitStatus(
    listener: BMVoiceChatSessionManager.Listener,
    status: BMVoiceChatSessionManager.Status
) {
    listener.onStatus(status)
}
