/*
 * Builds requests to open raw HTML artifacts and turns a request into a share target when sharing
 * is allowed. rawHtmlPathOpenRequest picks a Remote or Local source from cliType and takes the
 * title from the last path segment. toShareTargetIfEnabled checks both flags, maps cliType to a
 * share source, requires the conversation ids, and then canonicalizes the path with
 * canonicalRawHtmlSharePath. After the flag check, each rejection logs a share_target_rejected
 * warning with its reason and returns null.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.settings.KmpFeatureCapabilities
import com.bytedance.trae.kmp.settings.KmpFeatureCapability

/**
 * Inclusive upper bound on the normalized share path length; a longer path makes the canonicalizer
 * return null.
 */
private const val MAX_SHARE_PATH_LENGTH = 1024

fun rawHtmlPathOpenRequest(
    path: String,
    conversationId: String,
    cliConversationId: String,
    cliType: String,
    messageId: String? = null,
    messageIndex: Int? = null,
    turnId: String? = null,
    entry: String = "conversation",
    shareEnabled: Boolean = false,
): RawHtmlPathOpenRequest {
    // Only "remote", in any letter case, gives Remote; every other cliType, including a blank one,
    // is treated as Local.
    val source = if (cliType.equals("remote", ignoreCase = true)) {
        RawHtmlPathSource.Remote
    } else {
        RawHtmlPathSource.Local
    }
    // The fragment is cut first and then the query, so "dir/a.html?x=1#top" becomes "dir/a.html"
    // and the title becomes "a.html".
    val pathWithoutQuery = path.substringBefore('#').substringBefore('?')
    // Both separator styles are split, so Windows-style paths also get a file name. A path ending
    // in a separator gives a blank name, and the title then falls back to the full original path.
    val title = pathWithoutQuery.substringAfterLast('/')
        .substringAfterLast('\\')
        .ifBlank { path }
    return RawHtmlPathOpenRequest(
        source = source,
        path = path,
        title = title,
        conversationId = conversationId,
        cliConversationId = cliConversationId,
        cliType = cliType,
        messageId = messageId,
        messageIndex = messageIndex,
        turnId = turnId,
        entry = entry,
        shareEnabled = shareEnabled,
    )
}

/**
 * Returns null without logging when either flag is off.
 */
fun RawHtmlPathOpenRequest.toShareTargetIfEnabled(capabilityEnabled: Boolean): HtmlArtifactShareTarget? {
    if (!shareEnabled || !capabilityEnabled) return null
    // Matching trims the value and ignores case, and "local_ide" also maps to a Local share
    // source.
    val normalizedCliType = cliType.trim().lowercase()
    val shareSource = when (normalizedCliType) {
        "remote" -> HtmlArtifactShareSource.Remote
        "local", "local_ide" -> HtmlArtifactShareSource.Local
        else -> {
            KmpALog.warn(
                tag = "KMP.RawHtmlPath",
                operation = "share_target_rejected",
                fields = mapOf(
                    "reason" to "unsupported_cli_type",
                    "source" to source.name,
                    "" to cliType,
                    "entry" to entry,
                    "artifact_path" to path,
                ),
            )
            return null
        }
    }
    // Every share source needs a CLI conversation id, while the plain conversation id is required
    // only for Local sources, which the next check handles.
    if (cliConversationId.isBlank()) {
        KmpALog.warn(
            tag = "KMP.RawHtmlPath",
            operation = "share_target_rejected",
            fields = mapOf(
                "reason" to "missing_cli_conversation_id",
                "source" to source.name,
                "" to cliType,
                "entry" to entry,
                "artifact_path" to path,
            ),
        )
        return null
    }
    if (shareSource == HtmlArtifactShareSource.Local && conversationId.isBlank()) {
        KmpALog.warn(
            tag = "KMP.RawHtmlPath",
            operation = "share_target_rejected",
            fields = mapOf(
                "reason" to "missing_conversation_id",
                "source" to source.name,
                "" to cliType,
                "entry" to entry,
                "artifact_path" to path,
            ),
        )
        return null
    }
    // The canonical path, not the raw one, becomes artifactPath.
    val canonicalPath = canonicalRawHtmlSharePath(path) ?: run {
        KmpALog.warn(
            tag = "KMP.RawHtmlPath",
            operation = "share_target_rejected",
            fields = mapOf(
                "reason" to "invalid_artifact_path",
                "source" to source.name,
                "" to cliType,
                "entry" to entry,
                "artifact_path" to path,
            ),
        )
        return null
    }
    return HtmlArtifactShareTarget(
        source = shareSource,
        conversationId = conversationId,
        cliConversationId = cliConversationId,
        artifactPath = canonicalPath,
        title = title.ifBlank { canonicalPath.substringAfterLast('/') },
    )
}

/**
 * Overload that reads the HtmlShare capability flag instead of taking the flag as a parameter.
 */
fun RawHtmlPathOpenRequest.toShareTargetIfEnabled(): HtmlArtifactShareTarget? =
    toShareTargetIfEnabled(KmpFeatureCapabilities.isEnabled(KmpFeatureCapability.HtmlShare))

// Returns a workspace-relative path, or null for backslash, drive-letter, traversal or overlong paths.
private fun canonicalRawHtmlSharePath(value: String): String? {
    val trimmed = value.trim()
    val path = trimmed.substringBefore('#').substringBefore('?')
    // The check path[1] == ':' rejects drive-letter forms such as "C:/x.html", and any backslash
    // is rejected rather than converted.
    if (path.isBlank() || path.contains('\\') || (path.length >= 2 && path[1] == ':')) return null
    // All leading slashes are removed, then at most one "files/" prefix, then one "workspace/"
    // prefix, in that order. So "/files/workspace/out/a.html" becomes "out/a.html", but
    // "workspace/files/a.html" keeps "files/a.html".
    val withoutLeadingSlash = path.trimStart('/')
    val withoutFilesPrefix = if (withoutLeadingSlash.startsWith("files/")) {
        withoutLeadingSlash.removePrefix("files/")
    } else {
        withoutLeadingSlash
    }
    val candidate = if (withoutFilesPrefix.startsWith("workspace/")) {
        withoutFilesPrefix.removePrefix("workspace/")
    } else {
        withoutFilesPrefix
    }
    // Empty and "." segments are dropped, so "out//./a.html" becomes "out/a.html", and a path made
    // only of prefixes, such as "/files/", leaves no segments and yields null. Any ".." rejects
    // the whole path instead of being resolved.
    val segments = candidate.split('/').filter { it.isNotEmpty() && it != "." }
    if (segments.isEmpty() || segments.any { it == ".." }) return null
    val normalized = segments.joinToString("/")
    // Length is checked only after normalization, so the stripped prefixes and slashes do not
    // count toward the limit.
    return normalized.takeIf { it.length <= MAX_SHARE_PATH_LENGTH }
}
