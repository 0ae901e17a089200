/*
 * Forwards a VolcRtcClient.RtcLocalAudioProperties object to the listener as is, without reading
 * any of its fields.
 */
package com.bytedance.trae.conversation.brainstorm

import com.bytedance.trae.conversation.voice.rtc.VolcRtcClient

internal suspend fun emitRtcAudioProperties(
    listener: BMVoiceChatSessionManager.Listener,
    properties: VolcRtcClient.RtcLocalAudioProperties
) {
    listener.onRtcAudioProperties(properties)
}
