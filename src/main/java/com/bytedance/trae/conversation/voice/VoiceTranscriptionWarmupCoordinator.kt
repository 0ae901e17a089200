/*
 * Shared warmup entry point that wires a runner to the local route provider and to the RTC and
 * DOUBAO warmup calls.
 */
package com.bytedance.trae.conversation.voice

internal object VoiceTranscriptionWarmupCoordinator {
    /**
     * stopRtcWarmup is an empty lambda here, so the runner's stop steps do nothing.
     */
    private val runner = VoiceTranscriptionWarmupCoordinatorRunner(
        routeProvider = LocalVoiceTranscriptionRouteProvider,
        warmupRtc = { VoiceChatConfigWarmup.refreshIfNeededOnForeground() },
        stopRtcWarmup = {},
        warmupDoubao = { AsrCredentialWarmup.warmup() },
    )

    fun warmupIfEligible(privacyAgreed: Boolean, isLoggedIn: Boolean) {
        runner.warmupIfEligible(privacyAgreed, isLoggedIn)
    }
}
