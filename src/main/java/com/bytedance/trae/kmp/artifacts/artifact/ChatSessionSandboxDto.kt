/*
 * Decodes a sandbox's allocation status from the allocation_status key; if the key is missing, the
 * status is null.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ChatSessionSandboxDto(
    @SerialName("allocation_status")
    val allocationStatus: Int? = null,
)
