/*
 * Holds one immutable snapshot of the composer's text, mode, display labels, flags, tags and
 * attachments as a data class.
 */
package com.bytedance.trae.kmp.ui.components

/**
 * Only the text, placeholder, mode and labels are required; the rest default to enabled, editable,
 * unselected, empty lists, a null selectionOffset and revision 0.
 */
data class TraeAutomationComposerState(
    val text: String,
    val placeholder: String,
    val mode: TraeAutomationComposerMode,
    val modelName: String,
    val cloudLabel: String,
    val repositoryLabel: String,
    val branchLabel: String,
    val repositorySelected: Boolean = false,
    val branchSelected: Boolean = false,
    val codeSourceEditable: Boolean = true,
    val enabled: Boolean = true,
    val selectionOffset: Int? = null,
    val selectionRevision: Long = 0L,
    val tags: List<TraeAutomationComposerTag> = emptyList(),
    val attachments: List<TraeAutomationComposerAttachment> = emptyList(),
)
