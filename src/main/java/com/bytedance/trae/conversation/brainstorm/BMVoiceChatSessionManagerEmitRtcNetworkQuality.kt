/*
 * Delivers local and remote network quality in one listener call; an empty remotes list is
 * forwarded unchanged.
 */
package com.bytedance.trae.conversation.brainstorm

import com.bytedance.trae.conversation.voice.rtc.VolcRtcClient

internal suspend fun emitRtcNetworkQuality(
    listener: BMVoiceChatSessionManager.Listener,
    local: VolcRtcClient.RtcNetworkQuality,
    remotes: List<VolcRtcClient.RtcNetworkQuality>
) {
    listener.onRtcNetworkQuality(local, remotes)
}
