/*
 * Lists the possible results of deciding where a task runs. It can go to the cloud or to a desktop
 * device, and a desktop device may be ready, may still need its IDE workspace checked or chosen,
 * or may be unverified or unavailable.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.SelectedDeviceItem

sealed interface TaskEnvironmentResolution {
  data class Cloud(
    val reason: CloudResolutionReason,
    val codeSource: CodeCloudSourcePreference?,
  ) : TaskEnvironmentResolution

  data class Ready(
    val device: SelectedDeviceItem,
  ) : TaskEnvironmentResolution

  /**
   * This is an intermediate state: resolveIdeWorkspace turns it into Ready, NeedsWorkspace or
   * Unverified once the device's project list is known.
   */
  data class ValidateIdeWorkspace(
    val device: SelectedDeviceItem,
    val rememberedWorkspace: WorkspacePreference?,
    val origin: TaskEnvironmentSeedOrigin = TaskEnvironmentSeedOrigin.MEMORY,
  ) : TaskEnvironmentResolution

  data class NeedsWorkspace(
    val device: SelectedDeviceItem,
  ) : TaskEnvironmentResolution

  data class Unverified(
    val device: SelectedDeviceItem,
    val reason: DesktopResolutionReason,
  ) : TaskEnvironmentResolution

  data class Unavailable(
    val device: SelectedDeviceItem,
    val reason: DesktopResolutionReason,
  ) : TaskEnvironmentResolution
}
