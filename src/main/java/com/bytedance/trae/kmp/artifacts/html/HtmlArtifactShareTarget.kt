/*
 * Serializable description of the artifact to share: its source, both conversation ids, its path
 * and its title.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

@Serializable
data class HtmlArtifactShareTarget(
    val source: HtmlArtifactShareSource,
    val conversationId: String,
    val cliConversationId: String,
    val artifactPath: String,
    val title: String,
)
