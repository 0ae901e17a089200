package com.bytedance.trae.conversation.devices

import com.bytedance.trae.im.service.CliType

/** The device a conversation's tasks run on: its id (empty for the cloud), kind and chosen folder. */
data class SelectedDeviceItem(
    val id: String,
    val name: String? = null,
    val type: CliType,
    val selectedDirectory: String? = null,
)
