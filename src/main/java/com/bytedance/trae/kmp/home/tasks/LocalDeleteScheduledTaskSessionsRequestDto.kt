/*
 * Serializable body with cli_id and scheduled_task_id fields; both lack defaults, so decoding
 * requires each key.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LocalDeleteScheduledTaskSessionsRequestDto(
    @SerialName("cli_id") val cliId: String,
    @SerialName("scheduled_task_id") val scheduledTaskId: String,
)
