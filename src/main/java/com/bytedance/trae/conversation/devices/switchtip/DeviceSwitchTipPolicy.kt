/*
 * Decides which device switch tip to show for a mode, if any, from registration flags,
 * local-conversation flags and the set of dismissed modes.
 */
package com.bytedance.trae.conversation.devices.switchtip

internal object DeviceSwitchTipPolicy {
    fun choose(
        mode: DeviceSwitchTipMode,
        state: DeviceSwitchTipState,
        dismissedModes: Set<DeviceSwitchTipMode>
    ): DeviceSwitchTip? {
        // A dismissed mode suppresses its tip whatever the state holds.
        if (mode in dismissedModes) return null

        return when (mode) {
            DeviceSwitchTipMode.WORK -> chooseWorkTip(state)
            DeviceSwitchTipMode.CODE -> chooseCodeTip(state)
        }
    }

    private fun chooseWorkTip(state: DeviceSwitchTipState): DeviceSwitchTip? {
        // A null conversation flag is treated like true, so only a definite false lets a tip
        // through.
        if (state.hasLocalWorkConversation != false) return null

        return when {
            state.hasRegisteredWork -> DeviceSwitchTip.WORK_RECOGNIZED
            // In WORK mode, having only an IDE registered shows nothing, while having neither
            // registered falls through to CONNECT_COMPUTER.
            state.hasRegisteredIde -> null
            else -> DeviceSwitchTip.CONNECT_COMPUTER
        }
    }

    private fun chooseCodeTip(state: DeviceSwitchTipState): DeviceSwitchTip? {
        if (state.hasLocalCodeConversation != false) return null

        return when {
            state.hasRegisteredIde -> DeviceSwitchTip.IDE_RECOGNIZED
            else -> DeviceSwitchTip.CONNECT_COMPUTER
        }
    }
}
