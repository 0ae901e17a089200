/*
 * Forwards the volume unchanged; this function applies no clamping or range check.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitLocalAudioVolume(
    listener: BMVoiceChatSessionManager.Listener,
    normalized: Float
) {
    listener.onLocalAudioVolume(normalized)
}
