package com.bytedance.trae.conversation.devices

import com.bytedance.trae.im.service.CliType
import java.io.Serializable

/**
 * The device a conversation's tasks run on: its id (empty for the cloud), kind, IDE version, the
 * chosen folder and IDE project, whether a workspace is set or still has to be picked, whether the
 * picker labels it with its product, and whether it was chosen for code mode.
 */
data class SelectedDeviceItem(
    val id: String,
    val name: String? = null,
    val type: CliType,
    val selectedDirectory: String? = null,
    val ideVersion: String? = null,
    val projectId: String? = null,
    val projectName: String? = null,
    val hasWorkspace: Boolean = false,
    val requiresProjectSelection: Boolean = false,
    val showProductType: Boolean = false,
    val isCodeModeSelection: Boolean = false,
) : Serializable
