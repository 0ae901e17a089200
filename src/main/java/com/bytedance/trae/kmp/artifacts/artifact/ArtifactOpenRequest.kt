package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/**
 * What a preview screen opens for a non-HTML artifact (My Space opens its videos with it): the
 * artifact, where it lives and the session it belongs to, in the terms of HtmlArtifactOpenRequest.
 */
@Serializable
data class ArtifactOpenRequest(
    val artifactId: String,
    val kind: ArtifactKind,
    val artifactPath: String,
    val thumbnailUri: String? = null,
    val modifiedAtMillis: Long = 0,
    val title: String? = null,
    val conversationId: String = "",
    val messageId: String? = null,
    val cliConversationId: String = "",
    val cliType: String = "",
    val fromPage: String? = null,
    val cachePolicy: ArtifactCachePolicy = ArtifactCachePolicy.Default,
)
