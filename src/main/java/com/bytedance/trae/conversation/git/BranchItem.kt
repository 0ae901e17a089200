package com.bytedance.trae.conversation.git

/** A branch as the pickers show it; the id is the branch name. */
data class BranchItem(
    val id: String,
    val name: String,
    val isDefault: Boolean = false,
)
