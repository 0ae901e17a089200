/*
 * Maps a tapped device to the next device-flow step. Unpaired local or IDE devices get a binding
 * guide, paired offline ones an activation screen, and online ones a project selection carrying a
 * pending SelectedDeviceItem; remote devices are selected at once.
 */
package com.bytedance.trae.conversation.devices.flow

import com.bytedance.trae.conversation.devices.DeviceItem
import com.bytedance.trae.conversation.devices.DeviceProductType
import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.im.service.CliType

internal object DeviceFlowDeviceClickPolicy {
    fun resolve(
        device: DeviceItem,
        showProductType: Boolean = false,
    ): DeviceFlowDeviceClickRoute {
        // Pairing is checked before online state, so an unpaired device goes to the binding guide
        // even when online; remote devices skip this check whatever isPaired says.
        if (device.type != CliType.REMOTE && !device.isPaired) {
            return DeviceFlowDeviceClickRoute.BindingGuide(
                productType = when (device.type) {
                    CliType.LOCAL -> DeviceProductType.WORK
                    CliType.IDE -> DeviceProductType.IDE
                    // Unreachable, since the check above excludes REMOTE; it keeps the when
                    // exhaustive.
                    CliType.REMOTE -> error("remote handled above")
                },
            )
        }

        return when (device.type) {
            CliType.LOCAL ->
                if (device.isOnline) {
                    DeviceFlowDeviceClickRoute.ProjectSelect(
                        toPendingWorkspaceSelection(device, showProductType),
                    )
                } else {
                    DeviceFlowDeviceClickRoute.OfflineActivation(DeviceProductType.WORK)
                }

            CliType.IDE ->
                if (device.isOnline) {
                    DeviceFlowDeviceClickRoute.ProjectSelect(
                        toPendingWorkspaceSelection(device, showProductType),
                    )
                } else {
                    DeviceFlowDeviceClickRoute.OfflineActivation(DeviceProductType.IDE)
                }

            CliType.REMOTE -> DeviceFlowDeviceClickRoute.SelectDeviceDirectly
        }
    }

    private fun toPendingWorkspaceSelection(
        device: DeviceItem,
        showProductType: Boolean,
    ): SelectedDeviceItem =
        SelectedDeviceItem(
            id = device.id,
            name = device.name,
            type = device.type,
            ideVersion = device.ideVersion,
            requiresProjectSelection = device.type != CliType.IDE,
            showProductType = showProductType,
        )
}
