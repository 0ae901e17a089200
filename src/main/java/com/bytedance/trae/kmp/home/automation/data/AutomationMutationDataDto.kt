package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wraps the `scheduled_task` of a mutation response.
 *
 * `scheduled_task` is optional and defaults to null when absent.
 */
@Serializable
internal data class AutomationMutationDataDto(
    @SerialName("scheduled_task") val scheduledTask: AutomationTaskDto? = null,
)
