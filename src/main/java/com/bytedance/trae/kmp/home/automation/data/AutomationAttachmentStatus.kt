/*
 * Four named states for an automation attachment, with no attached behaviour.
 */
package com.bytedance.trae.kmp.home.automation.data

enum class AutomationAttachmentStatus {
    Ready,
    Uploading,
    Error,
    Failed,
}
