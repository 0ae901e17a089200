/*
 * Picks which tip rules apply; DeviceSwitchTipStore records a dismissal separately for each mode.
 */
package com.bytedance.trae.conversation.devices.switchtip

internal enum class DeviceSwitchTipMode {
    WORK,
    CODE
}
