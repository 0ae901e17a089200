/*
 * Declares the contract for choosing a task environment for each chat mode. Callers start a
 * restore or a session selection, then observe the result through the state flow rather than
 * through return values.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.widget.ChatMode

import kotlinx.coroutines.flow.StateFlow

interface TaskEnvironmentController {
    val state: StateFlow<TaskEnvironmentControllerState>

    /**
     * seedOverride defaults to null, so callers can restore by mode alone.
     */
    fun restore(
        mode: ChatMode,
        seedOverride: TaskEnvironmentSeed? = null,
    )

    fun selectForSession(
        mode: ChatMode,
        device: SelectedDeviceItem,
    )

    fun cancelRestore()

    fun rememberManualSelection(
        mode: ChatMode,
        device: SelectedDeviceItem,
    )

    /**
     * The result is nullable, so callers must handle having no remembered code source.
     */
    fun loadRememberedCodeSource(): CodeCloudSourcePreference?

    fun rememberManualCodeSource(source: CodeCloudSourcePreference?)

    fun currentCodeSource(): CodeCloudSourcePreference?

    fun isCodeSourceRecoveryPending(): Boolean
}
