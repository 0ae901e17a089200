/*
 * Groups four boolean flags about the input: editable text, inline context, attachments and
 * hold-to-talk.
 */
package com.bytedance.trae.conversation.voice

internal data class VoiceTranscriptionUiState(
    val hasEditableUserText: Boolean,
    val hasInlineContext: Boolean,
    val hasAttachments: Boolean,
    val isHoldToTalkActive: Boolean,
)
