/*
 * Reasons that can go with a cloud resolution; nothing here assigns them.
 */
package com.bytedance.trae.conversation.environment

enum class CloudResolutionReason {
    PREFERRED,
    DISCOVERY_FAILED,
    DEVICE_UNAVAILABLE,
    DEVICE_OFFLINE
}
