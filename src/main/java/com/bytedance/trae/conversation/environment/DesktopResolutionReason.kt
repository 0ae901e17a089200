/*
 * Four fixed reason values, covering discovery failures and unavailable or offline devices.
 */
package com.bytedance.trae.conversation.environment

enum class DesktopResolutionReason {
    DISCOVERY_FAILED,
    DEVICE_UNAVAILABLE,
    DEVICE_OFFLINE,
    IDE_PROJECT_DISCOVERY_FAILED
}
