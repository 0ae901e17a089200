/*
 * Fallback origin of a conversation image whose id has no recognised prefix.
 */
package com.bytedance.trae.kmp.artifacts.image

enum class ConversationImageSourceKind {
    ImageResource,
    RemoteResource,
    LocalArtifact,
}
