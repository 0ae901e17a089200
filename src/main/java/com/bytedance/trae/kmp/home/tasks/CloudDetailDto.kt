/*
 * Serializable wrapper for a cloud detail response whose scheduled_task field decodes into a
 * DefinitionDto.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CloudDetailDto(
    @SerialName("scheduled_task")
    val scheduledTask: DefinitionDto? = null,
)
