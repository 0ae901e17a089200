/*
 * Reduces a repository URL to a lowercase host and a normalized path, so callers can show it or
 * compare two URLs. It accepts a scheme URL, the scp-like user@host:path form, or a bare path with
 * no host.
 */
package com.bytedance.trae.conversation.git

import java.util.Locale

object RepositoryUrlParser {
    /**
     * Only the path is returned, e.g. "org/repo", never the host.
     */
    fun displayName(rawUrl: String?): String? = parse(rawUrl)?.path

    fun isSameRepository(firstUrl: String?, secondUrl: String?): Boolean {
        val first = parse(firstUrl) ?: return false
        val second = parse(secondUrl) ?: return false
        // Two hostless inputs match on path alone; path comparison is case-sensitive.
        return first.host == second.host && first.path == second.path
    }

    private fun parse(rawUrl: String?): RepositoryIdentity? {
        // Query and fragment are cut off before the form is chosen.
        val source = rawUrl?.trim().orEmpty().ifBlank { return null }
            .substringBefore('?')
            .substringBefore('#')
        var remainder: String
        var host: String? = null
        when {
            // scheme://[user@]host[:port]/path
            "://" in source -> {
                val authorityAndPath = source.substringAfter("://")
                host = authorityAndPath.substringBefore('/')
                    .substringAfterLast('@')
                    .substringBefore(':')
                    .lowercase(Locale.ROOT)
                    .ifBlank { null }
                remainder = authorityAndPath.substringAfter('/', "")
            }

            // scp-like form: user@host:path
            ':' in source && source.indexOf(':') > source.indexOf('@') && '@' in source -> {
                host = source.substringBefore(':')
                    .substringAfterLast('@')
                    .lowercase(Locale.ROOT)
                    .ifBlank { null }
                remainder = source.substringAfter(':')
            }

            else -> remainder = source
        }

        // Backslashes become slashes; an empty result makes parse return null.
        val path = remainder
            .replace('\\', '/')
            .trim('/')
            .removeSuffix(".git")
            .ifBlank { null }

        return path?.let { RepositoryIdentity(host = host, path = it) }
    }

    private data class RepositoryIdentity(
        val host: String?,
        val path: String
    )
}
