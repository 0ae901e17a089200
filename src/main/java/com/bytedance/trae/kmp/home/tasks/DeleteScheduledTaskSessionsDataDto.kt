/*
 * Serializable payload whose deleted_session_ids field fills deletedSessionIds, which stays an
 * empty list when the field is absent.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeleteScheduledTaskSessionsDataDto(
    @SerialName("deleted_session_ids")
    val deletedSessionIds: List<String> = emptyList(),
)
