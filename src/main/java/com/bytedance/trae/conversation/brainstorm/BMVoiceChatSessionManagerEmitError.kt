/*
 * Passes the Throwable straight to onError without wrapping or logging it.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitError(
    listener: BMVoiceChatSessionManager.Listener,
    error: Throwable
) {
    listener.onError(error)
}
