/*
 * Device bind states, each paired with its lowercase string value.
 */
package com.bytedance.trae.conversation.tracker

enum class DeviceBindState(val value: String) {
    BOUND("bound"),
    UNBOUND("unbound"),
}
