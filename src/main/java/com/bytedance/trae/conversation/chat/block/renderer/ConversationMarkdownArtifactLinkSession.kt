/*
 * Issues short preview links for matched changed-code candidates within one render and maps them
 * back. resolve only reads the targets map, so it can return a candidate only after linkFor has
 * registered one. Links from another render identity are refused.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import java.net.URI

internal class ConversationMarkdownArtifactLinkSession(
    val renderIdentity: String,
    private val candidates: List<MarkdownChangedCodeCandidate>,
    private val isPreviewable: (path: String, htmlRender: Boolean?) -> Boolean,
) {
    private val targets = linkedMapOf<String, MarkdownChangedCodeCandidate>()

    fun linkFor(destination: String): String? {
        val candidate = ConversationMarkdownArtifactLinkMatcher.match(destination, candidates) ?: return null
        if (!isPreviewable(candidate.path, candidate.htmlRender)) return null
        // A candidate that is already linked keeps its id, so repeated links to one file share a
        // target.
        val existingId = targets.entries.firstOrNull { it.value == candidate }?.key
        // New targets get sequential base-36 ids
        val targetId = existingId ?: targets.size.toString(36).also { targets[it] = candidate }
        return "trae-preview://markdown/$targetId"
    }

    fun resolve(
        link: String,
        currentRenderIdentity: String,
    ): MarkdownChangedCodeCandidate? {
        // Links made for an earlier render identity resolve to null even if the id exists.
        if (currentRenderIdentity != renderIdentity) return null
        val uri = runCatching { URI(link) }.getOrNull() ?: return null
        if (uri.scheme != "trae-preview" || uri.host != "markdown") return null
        val targetId = uri.path.removePrefix("/").takeUnless { it.isBlank() } ?: return null
        return targets[targetId]
    }
}
