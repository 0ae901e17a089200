package com.bytedance.trae.kmp.home.automation.data

/** One chip of [AutomationPromptPresentation.chips]. */
data class AutomationPromptChip(
    val id: String,
    val label: String,
    val kind: AutomationInputPartKind,
    val iconUrl: String?,
    val larkContactResourceType: AutomationLarkContactResourceType?,
    val offset: Int,
)
