/*
 * Adapts a TranscriptionVoiceManager to the VoiceTranscriptionSession interface for the RTC
 * provider. start wraps the caller's listener in a manager listener. That listener passes
 * recognized text, final text, errors and volume through unchanged and turns each manager status
 * into a VoiceTranscriptionStatus. isRunning, stop and release go straight to the manager, so call
 * order rules and running state belong to it.
 */
package com.bytedance.trae.conversation.voice

internal class RtcTranscriptionSession(
    private val manager: TranscriptionVoiceManager = TranscriptionVoiceManager(),
) : VoiceTranscriptionSession {
    override val provider: VoiceTranscriptionProvider = VoiceTranscriptionProvider.RTC

    override val isRunning: Boolean
        get() = manager.isRunning()

    override fun start(listener: VoiceTranscriptionListener) {
        manager.start(object : TranscriptionVoiceManager.Listener {
            override fun onStatus(status: TranscriptionVoiceManager.Status) {
                listener.onStatus(status.toVoiceTranscriptionStatus())
            }

            override fun onRecognizedText(text: String) {
                listener.onRecognizedText(text)
            }

            override fun onFinalText(text: String) {
                listener.onFinalText(text)
            }

            override fun onError(error: Throwable) {
                listener.onError(error)
            }

            override fun onLocalAudioVolume(volume: Float) {
                listener.onLocalAudioVolume(volume)
            }
        })
    }

    override fun stop(ignoreFinalText: Boolean) {
        manager.stop(ignoreFinalText)
    }

    override fun release() {
        manager.release()
    }

    /**
     * Room phases map onto generic session phases: joining a room reads as connecting, a joined
     * room as recording, and waiting for the bot's response as finalizing.
     */
    private fun TranscriptionVoiceManager.Status.toVoiceTranscriptionStatus(): VoiceTranscriptionStatus {
        return when (this) {
            TranscriptionVoiceManager.Status.Starting -> VoiceTranscriptionStatus.STARTING
            TranscriptionVoiceManager.Status.JoiningRoom -> VoiceTranscriptionStatus.CONNECTING
            TranscriptionVoiceManager.Status.JoinedRoom -> VoiceTranscriptionStatus.RECORDING
            TranscriptionVoiceManager.Status.WaitingBotResponse -> VoiceTranscriptionStatus.FINALIZING
            TranscriptionVoiceManager.Status.Stopped -> VoiceTranscriptionStatus.STOPPED
        }
    }

    override fun reportAttemptOutcome(outcome: String, inputStateWhenFinal: String, failureReason: String) {
        // Attempt outcomes are not reported for RTC sessions.
    }
}
