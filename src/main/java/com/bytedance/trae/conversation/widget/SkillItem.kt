package com.bytedance.trae.conversation.widget

/**
 * Skill item data class
 *
 * @param id Skill identifier
 * @param name Skill name
 * @param iconRes Skill icon resource ID
 * @param displayName Name shown to the user; defaults to [name]
 */
data class SkillItem(
    val id: String,
    val name: String,
    val iconRes: Int,
    val displayName: String = name
)
