/*
 * Closed set of tracking modes, each with its string value for reporting.
 */
package com.bytedance.trae.conversation.tracker

enum class DeviceTrackMode(val value: String) {
    MTC("mtc"),
    CODE("code"),
}
