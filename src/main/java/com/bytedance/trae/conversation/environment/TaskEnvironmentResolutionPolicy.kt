/*
 * Turns a remembered task location and the current device discovery result into a
 * TaskEnvironmentResolution. resolveLocation runs first; when it returns ValidateIdeWorkspace,
 * resolveIdeWorkspace is then called with the device's projects to settle the workspace. When
 * discovery fails, or the device is offline or missing, seeds from history keep their desktop
 * choice as Unverified or Unavailable, while other seeds fall back to cloud. Private helpers build
 * SelectedDeviceItem values and attach or clear their workspace fields.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.DeviceProductType
import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.network.ProjectItem
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.CliType

object TaskEnvironmentResolutionPolicy {
  fun resolveLocation(
    seed: TaskEnvironmentSeed,
    devices: List<MobileDevice>,
    discoverySucceeded: Boolean,
  ): TaskEnvironmentResolution {
    // A Cloud preference never looks at the device list or the discovery flag.
    return when (val preferredLocation = seed.preferredLocation) {
      is TaskLocationPreference.Cloud -> seed.cloud(CloudResolutionReason.PREFERRED)
      is TaskLocationPreference.Desktop -> {
        // Without a usable device list nothing can be checked, so a history seed is kept with its
        // workspace as Unverified and any other seed goes to cloud.
        if (!discoverySucceeded) {
          if (seed.origin == TaskEnvironmentSeedOrigin.HISTORY) {
            TaskEnvironmentResolution.Unverified(
              device =
                preferredLocation.toSelectedDevice(
                  mobileDevice = null,
                  includeIdeWorkspace = true,
                ),
              reason = DesktopResolutionReason.DISCOVERY_FAILED,
            )
          } else {
            seed.cloud(CloudResolutionReason.DISCOVERY_FAILED)
          }
        } else {
          // REMOTE has no product type, and IDE locations are not offered in MTC mode, so both
          // cases go to cloud even for history seeds.
          val preferredProductType = preferredLocation.cliType.toProductType()
          if (
            preferredProductType == null ||
            (seed.mode == ChatMode.MTC && preferredLocation.cliType == CliType.IDE)
          ) {
            seed.cloud(CloudResolutionReason.DEVICE_UNAVAILABLE)
          } else {
            // Both id and product type must match, so the same id listed under another product
            // type counts as missing.
            val matchedDevice =
              devices.firstOrNull { device ->
                device.id == preferredLocation.deviceId &&
                  device.productType == preferredProductType
              }
            when {
              // The device is paired and online. The IDE workspace is copied into the device only
              // for history seeds, but it is always passed on as rememberedWorkspace for
              // resolveIdeWorkspace to check.
              matchedDevice != null && matchedDevice.isPaired && matchedDevice.isOnline -> {
                val selectedDevice =
                  preferredLocation.toSelectedDevice(
                    mobileDevice = matchedDevice,
                    includeIdeWorkspace = seed.origin == TaskEnvironmentSeedOrigin.HISTORY,
                  )
                // Here cliType is LOCAL or IDE; LOCAL is ready at once, while IDE must be checked
                // against the device's projects.
                if (preferredLocation.cliType == CliType.IDE) {
                  TaskEnvironmentResolution.ValidateIdeWorkspace(
                    device = selectedDevice,
                    rememberedWorkspace = preferredLocation.workspace,
                    origin = seed.origin,
                  )
                } else {
                  TaskEnvironmentResolution.Ready(selectedDevice)
                }
              }
              // The device is paired but offline.
              matchedDevice != null && matchedDevice.isPaired -> {
                if (seed.origin == TaskEnvironmentSeedOrigin.HISTORY) {
                  TaskEnvironmentResolution.Unavailable(
                    device =
                      preferredLocation.toSelectedDevice(
                        mobileDevice = matchedDevice,
                        includeIdeWorkspace = true,
                      ),
                    reason = DesktopResolutionReason.DEVICE_OFFLINE,
                  )
                } else {
                  seed.cloud(CloudResolutionReason.DEVICE_OFFLINE)
                }
              }
              // The device is unpaired or missing; matchedDevice may be null, in which case
              // toSelectedDevice takes the id and name from the preference.
              seed.origin == TaskEnvironmentSeedOrigin.HISTORY -> {
                TaskEnvironmentResolution.Unavailable(
                  device =
                    preferredLocation.toSelectedDevice(
                      mobileDevice = matchedDevice,
                      includeIdeWorkspace = true,
                    ),
                  reason = DesktopResolutionReason.DEVICE_UNAVAILABLE,
                )
              }
              else -> seed.cloud(CloudResolutionReason.DEVICE_UNAVAILABLE)
            }
          }
        }
      }
    }
  }

  /**
   * Settles an IDE workspace; when projectsLoaded is false the projects list is not consulted.
   */
  fun resolveIdeWorkspace(
    validation: TaskEnvironmentResolution.ValidateIdeWorkspace,
    projects: List<ProjectItem>,
    projectsLoaded: Boolean,
  ): TaskEnvironmentResolution {
    // History seeds keep the remembered workspace as Unverified, while other seeds are asked to
    // choose a workspace.
    if (!projectsLoaded) {
      return if (validation.origin == TaskEnvironmentSeedOrigin.HISTORY) {
        TaskEnvironmentResolution.Unverified(
          device =
            validation.device.withWorkspace(
              workspace = validation.rememberedWorkspace,
            ),
          reason = DesktopResolutionReason.IDE_PROJECT_DISCOVERY_FAILED,
        )
      } else {
        validation.device.withoutWorkspace()
      }
    }
    val rememberedWorkspace = validation.rememberedWorkspace
    // Match by project id when one is remembered, otherwise by folder path.
    val projectMatch =
      projects.firstOrNull { project ->
        if (rememberedWorkspace == null) {
          // With nothing remembered no project can match, so the result is NeedsWorkspace.
          false
        } else if (!rememberedWorkspace.projectId.isNullOrBlank()) {
          project.projectId == rememberedWorkspace.projectId
        } else {
          // This branch is reached when the remembered projectId is null or blank; paths are
          // compared as exact strings.
          project.folderPath == rememberedWorkspace.path
        }
      }

    // The matched project's values replace the remembered ones. A blank name falls back to the
    // last path segment: C:\work\app\ becomes C:/work/app and then app, while a path of only
    // slashes yields null.
    return if (projectMatch != null) {
      TaskEnvironmentResolution.Ready(
        device =
          validation.device.copy(
            selectedDirectory = projectMatch.folderPath,
            projectId = projectMatch.projectId,
            hasWorkspace = true,
            projectName =
              projectMatch.name
                .takeIf { it.isNotBlank() }
                ?: projectMatch.folderPath
                  .replace('\\', '/')
                  .trimEnd('/')
                  .substringAfterLast('/')
                  .takeIf { it.isNotBlank() },
          ),
      )
    } else {
      validation.device.withoutWorkspace()
    }
  }

  /**
   * The fallback code source is forwarded only in CODE mode; every other mode gets null.
   */
  private fun TaskEnvironmentSeed.cloud(
    reason: CloudResolutionReason,
  ): TaskEnvironmentResolution.Cloud {
    return TaskEnvironmentResolution.Cloud(
      reason = reason,
      codeSource = if (mode == ChatMode.CODE) fallbackCodeSource else null,
    )
  }

  /**
   * Builds the device from the preference, taking the live device's id, name and ideVersion when
   * one is given; a blank live name falls back to deviceId.
   */
  private fun TaskLocationPreference.Desktop.toSelectedDevice(
    mobileDevice: MobileDevice?,
    includeIdeWorkspace: Boolean,
  ): SelectedDeviceItem {
    // For any type other than LOCAL, the workspace is dropped unless includeIdeWorkspace is set;
    // LOCAL always keeps its path.
    val workspace = workspace.takeUnless { cliType != CliType.LOCAL && !includeIdeWorkspace }
    // hasWorkspace is true for every type except IDE, which needs a kept workspace; projectId and
    // projectName are set only for IDE.
    return SelectedDeviceItem(
      id = mobileDevice?.id ?: deviceId,
      name =
        mobileDevice?.name
          ?.takeIf { it.isNotBlank() }
          ?: deviceId,
      type = cliType,
      selectedDirectory = workspace?.path,
      ideVersion = mobileDevice?.ideVersion,
      projectId = if (cliType == CliType.IDE) workspace?.projectId else null,
      hasWorkspace = cliType != CliType.IDE || workspace != null,
      projectName = if (cliType == CliType.IDE) workspace?.projectName else null,
    )
  }

  /**
   * The null returned for REMOTE makes resolveLocation choose cloud.
   */
  private fun CliType.toProductType(): DeviceProductType? {
    return when (this) {
      CliType.LOCAL -> DeviceProductType.WORK
      CliType.IDE -> DeviceProductType.IDE
      CliType.REMOTE -> null
    }
  }

  /**
   * A null workspace returns the device unchanged, so an Unverified result then keeps whatever
   * workspace fields toSelectedDevice already set.
   */
  private fun SelectedDeviceItem.withWorkspace(
    workspace: WorkspacePreference?,
  ): SelectedDeviceItem {
    if (workspace == null) return this
    return copy(
      selectedDirectory = workspace.path,
      projectId = workspace.projectId,
      hasWorkspace = true,
      projectName = workspace.projectName,
    )
  }

  /**
   * Clears all four workspace fields so that no stale selection carries into NeedsWorkspace.
   */
  private fun SelectedDeviceItem.withoutWorkspace():
    TaskEnvironmentResolution.NeedsWorkspace {
    return TaskEnvironmentResolution.NeedsWorkspace(
      device =
        copy(
          selectedDirectory = null,
          projectId = null,
          hasWorkspace = false,
          projectName = null,
        ),
    )
  }
}
