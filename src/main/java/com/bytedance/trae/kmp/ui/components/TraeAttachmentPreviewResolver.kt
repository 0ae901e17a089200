/*
 * Declares how a preview request becomes a releasable preview, or null when none is available.
 */
package com.bytedance.trae.kmp.ui.components

interface TraeAttachmentPreviewResolver {
    suspend fun resolve(request: TraeAttachmentPreviewRequest): TraeAttachmentResolvedPreview?
}
