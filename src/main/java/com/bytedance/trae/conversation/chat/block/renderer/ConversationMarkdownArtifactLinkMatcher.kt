/*
 * Decides whether a markdown link destination could point at a local file, and maps it to one
 * changed-code candidate. The destination and each candidate path both go through normalizePath,
 * so they compare as slash-joined segments with a lowercased drive letter. match tries exact
 * equality, then a suffix at a segment boundary, then the basename. At each stage a candidate is
 * returned only when exactly one fits. HTML-rendered and deleted candidates are never matched.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import java.net.URI

internal object ConversationMarkdownArtifactLinkMatcher {
    private val SCHEME = Regex("^([A-Za-z][A-Za-z0-9+.-]*):")
    private val WINDOWS_PATH = Regex("^[A-Za-z]:[\\\\/].*")

    fun isPotentialArtifactDestination(destination: String): Boolean {
        val trimmed = destination.trim()
        if (trimmed.isEmpty()) return false
        // This runs before the scheme test because SCHEME would otherwise read a drive letter such
        // as "C:" as the scheme "c".
        if (trimmed.substringBefore('#').substringBefore('?').matches(WINDOWS_PATH)) return true
        val scheme = SCHEME.find(trimmed)?.groupValues?.getOrNull(1)?.lowercase()
        return scheme == null || scheme == "computer" || scheme == "file"
    }

    fun match(destination: String, candidates: List<MarkdownChangedCodeCandidate>): MarkdownChangedCodeCandidate? {
        val normalizedDestination = normalizeDestination(destination) ?: return null
        val previewable = candidates.mapNotNull { candidate ->
            val path = if (candidate.htmlRender == true || isDeletion(candidate.fileAction)) {
                null
            } else {
                normalizePath(candidate.path)
            }
            if (path == null) null else candidate to path
        }

        // A stage with zero or several hits falls through; for the destination "a.kt" with paths
        // "src/a.kt" and "test/a.kt", every stage finds two and the result is null.
        uniqueMatch(previewable) { (_, path) -> path == normalizedDestination }?.let { return it }
        // The leading slash keeps "src/xa.kt" from matching "a.kt"; exact matches are excluded
        // because the stage above already handled them.
        uniqueMatch(previewable) { (_, path) ->
            path != normalizedDestination &&
                (path.endsWith("/$normalizedDestination") || normalizedDestination.endsWith("/$path"))
        }?.let { return it }

        val normalizedBasename = normalizedDestination.substringAfterLast('/')
        return uniqueMatch(previewable) { (_, path) -> path.substringAfterLast('/') == normalizedBasename }
    }

    private fun uniqueMatch(
        candidates: List<Pair<MarkdownChangedCodeCandidate, String>>,
        predicate: (Pair<MarkdownChangedCodeCandidate, String>) -> Boolean,
    ): MarkdownChangedCodeCandidate? {
        // singleOrNull gives null for both zero and several hits.
        return candidates.filter(predicate).singleOrNull()?.first
    }

    private fun normalizeDestination(destination: String): String? {
        val trimmed = destination.trim()
        val path = when {
            trimmed.substringBefore('#').substringBefore('?').matches(WINDOWS_PATH) ->
                trimmed.substringBefore('#').substringBefore('?').replace('\\', '/').let {
                    runCatching { URI("file:///$it").path }.getOrNull()?.removePrefix("/")
                }
            trimmed.startsWith("computer://", ignoreCase = true) || trimmed.startsWith("file://", ignoreCase = true) ->
                runCatching { URI(trimmed).path }.getOrNull()
            // Web links yield null, so match returns null for them.
            trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true) -> null
            else -> runCatching { URI(trimmed).path }.getOrNull()
        }
        return path?.let(::normalizePath)
    }

    private fun normalizePath(path: String): String? {
        // Blank paths and paths with a NUL character never normalize.
        if (path.isBlank() || path.contains('\u0000')) return null
        val segments = path.replace('\\', '/').split('/')
        // A path with any ".." segment is rejected outright rather than resolved.
        if (segments.any { it == ".." }) return null
        val normalized = segments.filter { it.isNotEmpty() && it != "." }.joinToString("/")
        if (normalized.isEmpty()) return null
        // "C:/src/a.kt" becomes "c:/src/a.kt", so paths that differ only in the case of the drive
        // letter still compare equal.
        return if (normalized.length >= 2 && normalized[1] == ':' && normalized[0].isLetter()) {
            normalized[0].lowercaseChar() + normalized.substring(1)
        } else {
            normalized
        }
    }

    /**
     * The check ignores case, so "Deleted" counts as well.
     */
    private fun isDeletion(fileAction: String?): Boolean {
        return when (fileAction?.lowercase()) {
            "delete", "remove", "deleted" -> true
            else -> false
        }
    }
}
