/*
 * Holds one serializable execution record with optional CLI and scheduled-task links, and works
 * out from its status text whether it still counts as running.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
data class HiddenExecution(
    val id: String,
    val chatSessionId: String,
    val cliId: String? = null,
    val scheduledTaskId: String? = null,
    val title: String = "",
    val mode: String = "",
    val status: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
) {
    /**
     * True for "pending" or "running" in any letter case, or the exact codes "1", "2" or "3"; a
     * null status gives false.
     */
    val isRunning: Boolean
        get() = status.equals("pending", ignoreCase = true) || status.equals("running", ignoreCase = true) || status == "1" || status == "2" || status == "3"
}
