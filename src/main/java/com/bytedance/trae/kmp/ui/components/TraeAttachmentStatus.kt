/*
 * Lists four attachment states, with Error and Failed kept as separate values.
 */
package com.bytedance.trae.kmp.ui.components

enum class TraeAttachmentStatus {
    Ready,
    Uploading,
    Error,
    Failed,
}
