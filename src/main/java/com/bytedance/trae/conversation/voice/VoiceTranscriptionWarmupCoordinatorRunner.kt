/*
 * Runs warmup for whichever route the current snapshot selects, but only after a privacy and login
 * check.
 */
package com.bytedance.trae.conversation.voice

internal class VoiceTranscriptionWarmupCoordinatorRunner(
    private val routeProvider: VoiceTranscriptionRouteProvider,
    private val warmupRtc: () -> Unit,
    private val stopRtcWarmup: () -> Unit,
    private val warmupDoubao: () -> Unit,
) {
    fun warmupIfEligible(privacyAgreed: Boolean, isLoggedIn: Boolean) {
        // Both privacy agreement and login are required; if either is false, nothing runs and no
        // snapshot is read.
        if (!privacyAgreed || !isLoggedIn) return
        warmup()
    }

    fun warmup() {
        when (routeProvider.snapshot().route) {
            VoiceTranscriptionRoute.RTC -> warmupRtc()
            VoiceTranscriptionRoute.DOUBAO -> {
                // Stop runs before the DOUBAO warmup, so any RTC warmup is halted first; DISABLED
                // only stops.
                stopRtcWarmup()
                warmupDoubao()
            }
            VoiceTranscriptionRoute.DISABLED -> stopRtcWarmup()
        }
    }
}
