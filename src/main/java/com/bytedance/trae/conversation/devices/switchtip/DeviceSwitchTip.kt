/*
 * Lists the tips DeviceSwitchTipPolicy.choose can return for a mode.
 */
package com.bytedance.trae.conversation.devices.switchtip

internal enum class DeviceSwitchTip {
    CONNECT_COMPUTER,
    WORK_RECOGNIZED,
    IDE_RECOGNIZED
}
