/*
 * Passes a PerfEvent and caller-supplied millisecond timestamp to the listener; no clock is read
 * here.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitPerfTimestamp(
    listener: BMVoiceChatSessionManager.Listener,
    event: BMVoiceChatSessionManager.PerfEvent,
    timestampMs: Long
) {
    listener.onPerfTimestamp(event, timestampMs)
}
