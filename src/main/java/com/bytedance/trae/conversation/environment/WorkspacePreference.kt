package com.bytedance.trae.conversation.environment

import java.io.Serializable

/**
 * 工作区偏好：路径，以及可选的项目 ID 与项目名。
 */
data class WorkspacePreference(
    val path: String,
    val projectId: String? = null,
    val projectName: String? = null,
) : Serializable
