package com.bytedance.trae.kmp.artifacts.artifact

/** One artifact file of a conversation or of My Space to be made available locally. */
data class ArtifactResourceRequest(
    val source: ArtifactSource,
    val cliConversationId: String,
    val conversationId: String,
    val messageId: String?,
    val artifactPath: String,
    val rendition: ArtifactRendition = ArtifactRendition.Original,
    val resourceType: ArtifactResourceType = ArtifactResourceType.File,
    val cachePolicy: ArtifactCachePolicy = ArtifactCachePolicy.Default,
    val artifactId: String? = null,
)
