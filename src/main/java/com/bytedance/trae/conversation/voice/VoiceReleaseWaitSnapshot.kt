/*
 * Fixes the wait chosen from the subtitle flag and the config at capture time, so later changes to
 * the setting do not alter it.
 */
package com.bytedance.trae.conversation.voice

class VoiceReleaseWaitSnapshot private constructor(
    val waitMillis: Long,
) {
    companion object {
        fun capture(
            hasSubtitleAtRelease: Boolean,
            configAtRelease: VoiceReleaseWaitConfig,
        ): VoiceReleaseWaitSnapshot {
            return VoiceReleaseWaitSnapshot(
                waitMillis = configAtRelease.waitMillis(hasSubtitleAtRelease),
            )
        }
    }
}
