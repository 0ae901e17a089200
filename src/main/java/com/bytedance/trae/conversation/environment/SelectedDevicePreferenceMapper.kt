/*
 * Maps a selected device to a task location preference. REMOTE devices become Cloud, and any other
 * device becomes a Desktop target with its id and type. A workspace is attached only when the
 * selected directory is non-blank, and blank project ids or names become null.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.im.service.CliType

object SelectedDevicePreferenceMapper {
    fun toPreference(device: SelectedDeviceItem): TaskLocationPreference {
        if (device.type == CliType.REMOTE) {
            return TaskLocationPreference.Cloud
        }
        return TaskLocationPreference.Desktop(
            deviceId = device.id,
            cliType = device.type,
            workspace = device.selectedDirectory
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    WorkspacePreference(
                        path = it,
                        projectId = device.projectId?.takeIf { projectId -> projectId.isNotBlank() },
                        projectName = device.projectName?.takeIf { projectName -> projectName.isNotBlank() }
                    )
                }
        )
    }
}
