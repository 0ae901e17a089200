/*
 * Describes where a task should run: either the single Cloud object, or a Desktop target naming a
 * device, a CLI type and an optional workspace.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.im.service.CliType
import java.io.Serializable

/**
 * 任务位置偏好：云端，或指定设备上的桌面端 CLI（可附带工作区）。
 */
sealed interface TaskLocationPreference : Serializable {
    data object Cloud : TaskLocationPreference

    data class Desktop(
        val deviceId: String,
        val cliType: CliType,
        val workspace: WorkspacePreference? = null,
    ) : TaskLocationPreference
}
