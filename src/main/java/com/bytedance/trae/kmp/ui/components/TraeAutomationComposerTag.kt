/*
 * Describes one composer tag by id, label, kind, optional icon URL and an integer offset.
 */
package com.bytedance.trae.kmp.ui.components

data class TraeAutomationComposerTag(
    val id: String,
    val label: String,
    val kind: TraeAutomationComposerTagKind,
    val iconUrl: String? = null,
    val offset: Int,
)
