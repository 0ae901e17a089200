/*
 * A serializable request to open an HTML artifact, carrying its identifiers, location and display
 * options; it derives a resource kind from the MIME type and turns itself into an
 * ArtifactResourceRequest for loading.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
data class HtmlArtifactOpenRequest(
    val artifactId: String,
    val title: String,
    val source: ArtifactSource,
    val artifactPath: String,
    val conversationId: String,
    val cliConversationId: String,
    val mimeType: String,
    val modifiedAtMillis: Long,
    val messageId: String? = null,
    val cliType: String = "",
    val shareEnabled: Boolean = false,
    val shareArtifactPath: String? = null,
    val linkUrl: String? = null,
    val directHtml: String? = null,
    val fromPage: String? = null,
    val artifactType: String? = null,
    val cachePolicy: ArtifactCachePolicy = ArtifactCachePolicy.Default,
) {
    /**
     * Matches case-insensitively, so "Application/X-Generated-By-Trae-Html-Bundle" gives
     * HtmlBundle and any other MIME type gives File; having no backing field, it is recomputed on
     * each read and not serialized.
     */
    val resourceType: ArtifactResourceType
        get() = when (mimeType.lowercase()) {
            "application/x-generated-by-trae-html-bundle" -> ArtifactResourceType.HtmlBundle
            else -> ArtifactResourceType.File
        }

    /**
     * Arguments are positional, so their order must follow ArtifactResourceRequest's constructor;
     * cliConversationId comes before conversationId, the fourth value is null, and the rendition
     * is always Original.
     */
    fun toResourceRequest(): ArtifactResourceRequest =
        ArtifactResourceRequest(
            source,
            cliConversationId,
            conversationId,
            null,
            artifactPath,
            ArtifactRendition.Original,
            resourceType,
            cachePolicy,
            artifactId,
        )
}
