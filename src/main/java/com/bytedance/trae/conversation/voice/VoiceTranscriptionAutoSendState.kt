/*
 * Immutable value holding six boolean flags, compared, copied and printed by value as a Kotlin
 * data class.
 */
package com.bytedance.trae.conversation.voice

data class VoiceTranscriptionAutoSendState(
    val inputStateAllowsSend: Boolean,
    val isTaskRunning: Boolean,
    val isRecoveryPending: Boolean,
    val isContextReady: Boolean,
    val areAttachmentsReady: Boolean,
    val isEditingExistingDraft: Boolean,
)
