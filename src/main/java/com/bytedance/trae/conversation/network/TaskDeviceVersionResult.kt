package com.bytedance.trae.conversation.network

/**
 * Outcome of the device version gate: allowed, or upgrade needed with both versions.
 */
internal sealed interface TaskDeviceVersionResult {
    data object Supported : TaskDeviceVersionResult

    data class UpgradeRequired(
        val currentVersion: String?,
        val minimumVersion: String
    ) : TaskDeviceVersionResult
}
