/*
 * Holds the display and selection state of one repository list entry.
 */
package com.bytedance.trae.conversation.git

data class GitRepoItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val repoUrl: String = "",
    val isSelected: Boolean = false,
    val isEnabled: Boolean = true
)
