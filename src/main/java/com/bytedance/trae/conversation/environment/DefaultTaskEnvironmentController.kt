/*
 * Picks the task environment for each chat mode and publishes progress on one StateFlow that moves
 * among Idle, Restoring, Restored and Selected. restore builds a seed from an override or from
 * memory and resolves it in a coroutine. For cloud CODE history seeds, it then recovers the code
 * source in a second step and merges the result in. A revision counter guards against stale jobs:
 * each restore and each cancel bumps it, and a job writes state only while its captured revision
 * is still current. Manual choices are persisted to memory, and a manual code source, once set,
 * stays in force for the controller's lifetime.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.CliType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class DefaultTaskEnvironmentController(
    private val scope: CoroutineScope,
    private val memory: TaskEnvironmentMemoryRepository = TaskEnvironmentMemoryRepository(),
    private val resolver: TaskEnvironmentResolver = TaskEnvironmentResolver(),
    private val codeSourceRecovery: CodeCloudSourceRecovery = RemoteChatSessionCodeCloudSourceRecovery()
) : TaskEnvironmentController {

    private val _state = MutableStateFlow<TaskEnvironmentControllerState>(TaskEnvironmentControllerState.Idle)
    override val state: StateFlow<TaskEnvironmentControllerState> = _state.asStateFlow()

    /**
     * The coroutine of the latest restore; it is cancelled before a newer one starts.
     */
    private var restoreJob: Job? = null
    /**
     * A launched job captures this value and compares it after each suspension; any later restore
     * or cancelPendingRestore makes the comparison fail.
     */
    private var restoreRevision: Int = 0
    /**
     * Never reset once rememberManualCodeSource runs, so every later restore uses
     * manualCodeSourceOverride (even null) and skips recovery.
     */
    private var hasManualCodeSourceOverride: Boolean = false
    private var manualCodeSourceOverride: CodeCloudSourcePreference? = null
    /**
     * The seed of the restore in flight or last finished; cleared when a selection or cancel takes
     * over.
     */
    private var activeRestoreSeed: TaskEnvironmentSeed? = null

    override fun restore(mode: ChatMode, seedOverride: TaskEnvironmentSeed?) {
        // The override counts only when its mode matches. For example, a CODE override passed
        // while restoring another mode falls back to the seed built from memory.
        val seed = when {
            seedOverride != null && seedOverride.mode == mode ->
                seedOverride
            else -> TaskEnvironmentSeedFactory.fromMemory(
                mode = mode,
                location = memory.loadLocation(mode),
                codeCloudSource = memory.loadCodeCloudSource()
            )
        }
        // Avoids restarting when the same mode already holds a selection or an equal or higher
        // priority restore.
        if (shouldKeepCurrentEnvironment(mode, seed)) return
        restoreJob?.cancel()
        // Pre-incremented, so the captured value equals the counter until something supersedes
        // this job.
        val requestRevision = ++restoreRevision
        activeRestoreSeed = seed
        _state.value = TaskEnvironmentControllerState.Restoring(mode)
        restoreJob = scope.launch {
            // The resolver may suspend, so the revision check below catches a restore or selection
            // made meanwhile.
            val resolution = resolver.resolve(seed)
            // A newer restore or selection has superseded this one.
            if (requestRevision != restoreRevision) return@launch
            val initialCodeSource = if (hasManualCodeSourceOverride) {
                manualCodeSourceOverride
            } else {
                seed.fallbackCodeSource
            }
            // Recovery runs only without a manual override, for a cloud resolution whose seed
            // passes requiresCodeSourceRecovery.
            val needsRecovery = !hasManualCodeSourceOverride &&
                    resolution is TaskEnvironmentResolution.Cloud &&
                    seed.requiresCodeSourceRecovery()
            val restored = resolution.toControllerState(
                selectedMode = mode,
                codeSource = initialCodeSource,
                codeSourceRestoreStatus = if (hasManualCodeSourceOverride) {
                    CodeSourceRestoreStatus.MANUAL
                } else if (needsRecovery) {
                    CodeSourceRestoreStatus.RESOLVING
                } else {
                    CodeSourceRestoreStatus.NOT_REQUIRED
                }
            )
            // Published before recovery starts, so observers already see the device with status
            // RESOLVING.
            _state.value = restored
            if (!needsRecovery) return@launch

            // A CancellationException is rethrown so that cancelling the job still stops it. Other
            // failures count as Unavailable, and a null result ends the job with the state left as
            // published.
            val recoveryResult = try {
                seed.codeSourceRecovery?.let { codeSourceRecovery.recover(it) }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Throwable) {
                CodeCloudSourceRecoveryResult.Unavailable
            } ?: return@launch

            if (requestRevision != restoreRevision) return@launch
            // If a selection replaced the Restored state meanwhile, nothing is written.
            val currentRestored = _state.value as? TaskEnvironmentControllerState.Restored ?: return@launch
            // A manual code source chosen during recovery wins over the recovered one.
            val updated = if (hasManualCodeSourceOverride) {
                currentRestored.copy(
                    codeSource = manualCodeSourceOverride,
                    codeSourceRestoreStatus = CodeSourceRestoreStatus.MANUAL
                )
            } else {
                val mergedCodeSource = when (recoveryResult) {
                    is CodeCloudSourceRecoveryResult.Recovered ->
                        CodeCloudSourceRecoveryPolicy.merge(initialCodeSource, recoveryResult.source)
                    CodeCloudSourceRecoveryResult.Unavailable -> initialCodeSource
                }
                // RESOLVED only when recovery succeeded and the merged source no longer needs
                // recovery. Unavailable always gives FAILED.
                currentRestored.copy(
                    codeSource = mergedCodeSource,
                    codeSourceRestoreStatus = if (
                        recoveryResult is CodeCloudSourceRecoveryResult.Recovered &&
                        !CodeCloudSourceRecoveryPolicy.needsRecovery(mergedCodeSource)
                    ) {
                        CodeSourceRestoreStatus.RESOLVED
                    } else {
                        CodeSourceRestoreStatus.FAILED
                    }
                )
            }
            _state.value = updated
        }
    }

    override fun selectForSession(mode: ChatMode, device: SelectedDeviceItem) {
        // Cancels and forgets the restore but does not persist the device, unlike
        // rememberManualSelection.
        cancelPendingRestore()
        activeRestoreSeed = null
        _state.value = TaskEnvironmentControllerState.Selected(
            mode = mode,
            device = device.forMode(mode)
        )
    }

    override fun rememberManualSelection(mode: ChatMode, device: SelectedDeviceItem) {
        cancelPendingRestore()
        activeRestoreSeed = null
        // The location is stored per mode, so the next memory seed for this mode starts from this
        // device.
        memory.saveLocation(mode, SelectedDevicePreferenceMapper.toPreference(device))
        _state.value = TaskEnvironmentControllerState.Selected(
            mode = mode,
            device = device.forMode(mode)
        )
    }

    override fun loadRememberedCodeSource(): CodeCloudSourcePreference? {
        return memory.loadCodeCloudSource()
    }

    override fun rememberManualCodeSource(source: CodeCloudSourcePreference?) {
        hasManualCodeSourceOverride = true
        manualCodeSourceOverride = source
        if (source == null) {
            memory.clearCodeCloudSource()
        } else {
            memory.saveCodeCloudSource(source)
        }
        val current = _state.value
        // Only a Restored state is patched; a restore still running reads the override flag when
        // its job completes.
        if (current is TaskEnvironmentControllerState.Restored) {
            _state.value = current.copy(
                codeSource = source,
                codeSourceRestoreStatus = CodeSourceRestoreStatus.MANUAL
            )
        }
    }

    override fun isCodeSourceRecoveryPending(): Boolean {
        if (hasManualCodeSourceOverride) return false
        // While Restoring, no status exists yet, so the answer is predicted from the active seed.
        return when (val current = _state.value) {
            is TaskEnvironmentControllerState.Restoring ->
                activeRestoreSeed?.requiresCodeSourceRecovery() == true
            is TaskEnvironmentControllerState.Restored ->
                current.codeSourceRestoreStatus == CodeSourceRestoreStatus.RESOLVING
            TaskEnvironmentControllerState.Idle,
            is TaskEnvironmentControllerState.Selected -> false
        }
    }

    override fun currentCodeSource(): CodeCloudSourcePreference? {
        return when (val current = _state.value) {
            is TaskEnvironmentControllerState.Restored -> current.codeSource
            else -> if (hasManualCodeSourceOverride) manualCodeSourceOverride else activeRestoreSeed?.fallbackCodeSource
        }
    }

    override fun cancelRestore() {
        cancelPendingRestore()
        // Selected and settled Restored states are left as they are. An unfinished restore falls
        // back to Idle, and a code source recovery still in progress ends as FAILED.
        val current = _state.value
        if (current is TaskEnvironmentControllerState.Restoring) {
            activeRestoreSeed = null
            _state.value = TaskEnvironmentControllerState.Idle
        } else if (current is TaskEnvironmentControllerState.Restored &&
            current.codeSourceRestoreStatus == CodeSourceRestoreStatus.RESOLVING
        ) {
            activeRestoreSeed = null
            _state.value = current.copy(codeSourceRestoreStatus = CodeSourceRestoreStatus.FAILED)
        }
    }

    private fun cancelPendingRestore() {
        // Bumping the revision makes a running job's checks fail even if cancellation does not
        // stop it before its next write.
        restoreRevision += 1
        restoreJob?.cancel()
        restoreJob = null
    }

    private fun shouldKeepCurrentEnvironment(mode: ChatMode, incomingSeed: TaskEnvironmentSeed): Boolean {
        val current = _state.value
        val currentMode = when (current) {
            TaskEnvironmentControllerState.Idle -> null
            is TaskEnvironmentControllerState.Restoring -> current.mode
            is TaskEnvironmentControllerState.Restored -> current.mode
            is TaskEnvironmentControllerState.Selected -> current.mode
        } ?: return false
        // A different mode, or Idle, always lets the restore proceed.
        if (currentMode != mode) return false
        // A session selection in the same mode is never replaced by a restore.
        if (current is TaskEnvironmentControllerState.Selected) return true
        // With no active seed, such as after a cancel, the restore proceeds.
        val activeSeed = activeRestoreSeed ?: return false
        val activePriority = activeSeed.origin.restorePriority()
        val incomingPriority = incomingSeed.origin.restorePriority()
        // Example: an active HISTORY seed (1) against an incoming MEMORY seed (0) is kept. At
        // equal priority it is kept only if the seeds are ==. A higher incoming priority always
        // replaces it.
        return when {
            activePriority > incomingPriority -> true
            activePriority >= incomingPriority -> activeSeed == incomingSeed
            else -> false
        }
    }

    private fun TaskEnvironmentSeedOrigin.restorePriority(): Int {
        return when (this) {
            TaskEnvironmentSeedOrigin.MEMORY -> 0
            TaskEnvironmentSeedOrigin.HISTORY -> 1
        }
    }

    private fun TaskEnvironmentSeed.requiresCodeSourceRecovery(): Boolean {
        // Every condition must hold. A manual override is checked separately by the callers.
        return mode == ChatMode.CODE &&
            origin == TaskEnvironmentSeedOrigin.HISTORY &&
            preferredLocation is TaskLocationPreference.Cloud &&
            codeSourceRecovery != null &&
            CodeCloudSourceRecoveryPolicy.needsRecovery(fallbackCodeSource)
    }

    private fun TaskEnvironmentResolution.toControllerState(
        selectedMode: ChatMode,
        codeSource: CodeCloudSourcePreference?,
        codeSourceRestoreStatus: CodeSourceRestoreStatus
    ): TaskEnvironmentControllerState.Restored {
        // A Cloud resolution carries no device, so a placeholder remote device is used.
        // ValidateIdeWorkspace is reported as READY.
        val (item, status) = when (this) {
            is TaskEnvironmentResolution.Cloud -> defaultRemoteDevice() to TaskEnvironmentRestoreStatus.CLOUD
            is TaskEnvironmentResolution.Ready -> device to TaskEnvironmentRestoreStatus.READY
            is TaskEnvironmentResolution.NeedsWorkspace -> device to TaskEnvironmentRestoreStatus.NEEDS_WORKSPACE
            is TaskEnvironmentResolution.Unverified -> device to TaskEnvironmentRestoreStatus.UNVERIFIED
            is TaskEnvironmentResolution.Unavailable -> device to TaskEnvironmentRestoreStatus.UNAVAILABLE
            is TaskEnvironmentResolution.ValidateIdeWorkspace -> device to TaskEnvironmentRestoreStatus.READY
        }
        return TaskEnvironmentControllerState.Restored(
            mode = selectedMode,
            device = item.forMode(selectedMode),
            status = status,
            codeSource = codeSource,
            codeSourceRestoreStatus = codeSourceRestoreStatus
        )
    }

    private fun SelectedDeviceItem.forMode(mode: ChatMode): SelectedDeviceItem {
        // The flag is true only in CODE mode for non-REMOTE devices, whatever value the copy held
        // before.
        return copy(isCodeModeSelection = mode == ChatMode.CODE && type != CliType.REMOTE)
    }

    private fun defaultRemoteDevice(): SelectedDeviceItem {
        // The name and id are left empty; only the REMOTE type identifies this device.
        return SelectedDeviceItem(
            name = "",
            id = "",
            type = CliType.REMOTE
        )
    }
}
