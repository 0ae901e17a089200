/*
 * Why a share request failed: the hub reported the device offline, or anything else.
 */
package com.bytedance.trae.kmp.artifacts.html

enum class HtmlArtifactShareFailureReason {
    DeviceOffline,
    Generic
}
