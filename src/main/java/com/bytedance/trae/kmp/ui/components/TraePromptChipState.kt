/*
 * Holds prompt chip data (an id, a label, one of five kinds and an optional icon URL), plus the
 * two size values chips come in.
 */
package com.bytedance.trae.kmp.ui.components

/** One prompt chip: what it names, shown with its kind's icon or the online icon at [iconUrl]. */
data class TraePromptChipState(
    val id: String,
    val label: String,
    val kind: TraePromptChipKind,
    val iconUrl: String?,
)

enum class TraePromptChipKind {
    Skill,
    Plugin,
    Document,
    LarkContactPerson,
    LarkContactGroup,
}

enum class TraePromptChipSize {
    Compact,
    Editor,
}
