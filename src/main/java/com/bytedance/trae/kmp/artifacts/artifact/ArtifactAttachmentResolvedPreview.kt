/*
 * Pairs a preview URI with the artifact lease behind it; release passes straight to that lease.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import com.bytedance.trae.kmp.ui.components.TraeAttachmentResolvedPreview

data class ArtifactAttachmentResolvedPreview(
    override val uri: String,
    internal val lease: ArtifactResourceLease
) : TraeAttachmentResolvedPreview {
    override fun release() {
        lease.release()
    }
}
