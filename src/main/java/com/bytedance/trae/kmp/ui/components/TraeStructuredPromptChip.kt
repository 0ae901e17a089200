/*
 * Immutable value that pairs a prompt chip state with an integer offset.
 */
package com.bytedance.trae.kmp.ui.components

data class TraeStructuredPromptChip(
    val state: TraePromptChipState,
    val offset: Int,
)
