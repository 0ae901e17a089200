/*
 * Ordered string-only form of an editor document, produced by snapshot and read by restore.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextEditorDraft(
    val parts: List<InputContextEditorDraftPart>
)
