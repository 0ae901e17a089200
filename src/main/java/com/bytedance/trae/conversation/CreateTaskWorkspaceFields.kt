package com.bytedance.trae.conversation

/** Where a new task works on its device: the folder, the folders of its workspace and the IDE project. */
data class CreateTaskWorkspaceFields(
    val workspaceDir: String? = null,
    val workspaceFolders: List<String>? = null,
    val projectId: String? = null,
)
