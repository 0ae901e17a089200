/*
 * Pure checks on UI state. The microphone is hidden while hold-to-talk is active, and auto-send
 * requires all six conditions on VoiceTranscriptionAutoSendState to hold at once.
 */
package com.bytedance.trae.conversation.voice

internal object VoiceTranscriptionPolicy {
    fun shouldShowMicrophone(state: VoiceTranscriptionUiState): Boolean = !state.isHoldToTalkActive

    fun canAutoSend(state: VoiceTranscriptionAutoSendState): Boolean {
        return state.inputStateAllowsSend &&
            !state.isTaskRunning &&
            !state.isRecoveryPending &&
            state.isContextReady &&
            state.areAttachmentsReady &&
            !state.isEditingExistingDraft
    }
}
