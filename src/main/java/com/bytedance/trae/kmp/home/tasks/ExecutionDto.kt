/*
 * Decodes one execution record from snake_case JSON keys, and any absent key falls back to an
 * empty string or false instead of failing.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ExecutionDto(
    @SerialName("execution_id") val executionId: String = "",
    @SerialName("chat_session_id") val chatSessionId: String = "",
    @SerialName("chat_session_deleted") val chatSessionDeleted: Boolean = false,
)
