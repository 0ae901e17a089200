/*
 * Relays a device id plus raw integer state and error codes to the listener without interpreting
 * them.
 */
package com.bytedance.trae.conversation.brainstorm

internal suspend fun emitRtcAudioInputDeviceStateChanged(
    listener: BMVoiceChatSessionManager.Listener,
    deviceId: String,
    state: Int,
    error: Int
) {
    listener.onRtcAudioInputDeviceStateChanged(deviceId, state, error)
}
