package com.bytedance.trae.conversation.inputcontext

/**
 * Resolves the display name for a project file tree root.
 *
 * - With a device id, the trimmed [defaultFolderName] wins.
 * - Without a device id, the git repository name wins.
 * - Both fall back to the trimmed project name, then the last segment of the workspace folder.
 */
fun projectFilesDisplayName(
    deviceId: String?,
    projectName: String?,
    workspaceFolder: String?,
    gitRepo: String?,
    defaultFolderName: String? = null,
): String? {
    val folderName = defaultFolderName?.trim()
        ?.takeIf { it.isNotBlank() }
    val localProjectName = projectName?.trim()
        ?.takeIf { it.isNotBlank() }
        ?: workspaceFolder.asPathName()
    val gitRepositoryName = gitRepo.asRepositoryName()
    // A blank device id counts as absent, which selects the git name branch.
    val isLocalProject = !deviceId.isNullOrBlank()
    return if (isLocalProject) {
        folderName ?: localProjectName
    } else {
        gitRepositoryName ?: localProjectName
    }
}

/**
 * For example, "/home/u/app/" or "C:\\work\\app\\" becomes "app".
 */
private fun String?.asPathName(): String? = this
    ?.trim()
    ?.trimEnd('/', '\\')
    ?.substringAfterLast('/')
    ?.substringAfterLast('\\')
    ?.takeIf { it.isNotBlank() }

private fun String?.asRepositoryName(): String? = this
    ?.trim()
    ?.removeSuffix(".git")
    ?.substringAfterLast('/')
    ?.substringAfterLast(':')
    ?.takeIf { it.isNotBlank() }
