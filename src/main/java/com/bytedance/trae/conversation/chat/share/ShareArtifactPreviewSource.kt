/*
 * Identifies one artifact preview source by its id and its kind.
 */
package com.bytedance.trae.conversation.chat.share

data class ShareArtifactPreviewSource(
    val sourceId: String,
    val kind: ShareArtifactPreviewSourceKind,
)
