/*
 * Carries what a resolver needs to produce a preview for one attachment.
 */
package com.bytedance.trae.kmp.ui.components

data class TraeAttachmentPreviewRequest(
    val id: String,
    val reference: String?,
    val fileName: String,
    val mimeType: String?,
)
