package com.bytedance.trae.conversation.voice

/** What one transcription session reports: its status, partial and final text, errors and the microphone level. */
internal interface VoiceTranscriptionListener {
    fun onStatus(status: VoiceTranscriptionStatus)

    fun onRecognizedText(text: String)

    fun onFinalText(text: String)

    fun onError(error: Throwable)

    fun onLocalAudioVolume(volume: Float)
}
