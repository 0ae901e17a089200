/*
 * Lists the three kinds of source an artifact preview can come from.
 */
package com.bytedance.trae.conversation.chat.share

enum class ShareArtifactPreviewSourceKind {
    LOCAL_ARTIFACT,
    RESOURCE_IMAGE,
    DIRECT_URL,
}
