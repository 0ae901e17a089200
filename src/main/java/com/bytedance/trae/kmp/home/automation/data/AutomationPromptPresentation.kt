package com.bytedance.trae.kmp.home.automation.data

/**
 * Prompt content for display: the text and its chips.
 */
data class AutomationPromptPresentation(
    val content: String,
    val chips: List<AutomationPromptChip>,
)
