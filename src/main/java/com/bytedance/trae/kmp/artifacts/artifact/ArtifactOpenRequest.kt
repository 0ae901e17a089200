package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/** What a (video) artifact preview opens: the artifact, its thumbnail and the conversation it came from. */
@Serializable
data class ArtifactOpenRequest(
    val artifactId: String,
    val kind: ArtifactKind,
    val artifactPath: String,
    val thumbnailUrl: String?,
    val sizeBytes: Long,
    val displayName: String?,
    val conversationId: String,
    val messageId: String?,
    val cliConversationId: String,
    val cliType: String,
    val fromPage: String?,
    val cachePolicy: ArtifactCachePolicy = ArtifactCachePolicy.Default,
)
