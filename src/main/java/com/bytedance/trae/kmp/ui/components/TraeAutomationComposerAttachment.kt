/*
 * Wraps a preview state and passes through its id, file name (as label) and badge flag as
 * read-only views.
 */
package com.bytedance.trae.kmp.ui.components

data class TraeAutomationComposerAttachment(
    val previewState: TraeAttachmentPreviewState,
) {
    val id: String
        get() = previewState.id

    val label: String
        get() = previewState.fileName

    val showFileBadge: Boolean
        get() = previewState.showFileBadge
}
