/*
 * Holds scheduled_tasks as DefinitionDto items; a missing key decodes to an empty list.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LocalListDto(
    @SerialName("scheduled_tasks") val scheduledTasks: List<DefinitionDto> = emptyList(),
)
