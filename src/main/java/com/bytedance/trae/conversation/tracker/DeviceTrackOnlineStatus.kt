/*
 * Online and offline device states, each carrying its string value for reporting.
 */
package com.bytedance.trae.conversation.tracker

enum class DeviceTrackOnlineStatus(val value: String) {
    ONLINE("online"),
    OFFLINE("offline"),
}
