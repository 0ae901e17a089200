/*
 * Serializable body naming a task by cli_id and scheduled_task_id; neither field has a default.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LocalPinRequestDto(
    @SerialName("cli_id") val cliId: String,
    @SerialName("scheduled_task_id") val scheduledTaskId: String,
)
