/*
 * Stores a boolean dismissal flag for each mode in AccountSettingsKeva.keva. dismissedModes reads
 * these flags into the set that DeviceSwitchTipPolicy.choose takes, and dismiss sets one.
 */
package com.bytedance.trae.conversation.devices.switchtip

import com.bytedance.trae.conversation.AccountSettingsKeva

internal object DeviceSwitchTipStore {

    private const val KEY_WORK_DISMISSED = "device_switch_tip_work_dismissed_v1"
    private const val KEY_CODE_DISMISSED = "device_switch_tip_code_dismissed_v1"

    fun dismissedModes(): Set<DeviceSwitchTipMode> {
        val keva = AccountSettingsKeva.keva
        return buildSet {
            for (mode in DeviceSwitchTipMode.entries) {
                // A missing key defaults to false, so a mode that was never dismissed is left out
                // of the set.
                if (keva.getBoolean(mode.dismissedKey(), false)) {
                    add(mode)
                }
            }
        }
    }

    /**
     * Only ever writes true; nothing here clears a dismissal.
     */
    fun dismiss(mode: DeviceSwitchTipMode) {
        AccountSettingsKeva.keva.storeBoolean(mode.dismissedKey(), true)
    }

    /**
     * Each mode has its own key, so dismissing WORK leaves the CODE flag untouched.
     */
    private fun DeviceSwitchTipMode.dismissedKey(): String {
        return when (this) {
            DeviceSwitchTipMode.WORK -> KEY_WORK_DISMISSED
            DeviceSwitchTipMode.CODE -> KEY_CODE_DISMISSED
        }
    }
}
