package com.bytedance.trae.conversation.widget

/**
 * Showcase item data class.
 *
 * - Id: String (remote template id, or [ShowcaseItems.DESKTOP_CONTROL_ID] for the desktop item)
 * - Title: String (resolved display title, desktop title override applied in [ShowcaseItems.build])
 * - Icon: [ShowcaseIcon] (remote URL or none)
 * - Action: [ShowcaseAction]
 */
data class ShowcaseItem(
    val id: String,
    val title: String,
    val icon: ShowcaseIcon,
    val action: ShowcaseAction
)
