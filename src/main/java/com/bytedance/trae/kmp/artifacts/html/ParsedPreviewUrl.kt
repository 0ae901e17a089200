/*
 * Splits an absolute URL string into scheme, authority, path, query and fragment by plain string
 * search, then derives a lowercased host, a local-host check and rejoined forms from those parts.
 * parse returns null when there is no "://" after at least one character or when the authority is
 * blank. An empty path is stored as "/". A query or fragment may be null, and an empty one is left
 * out, with its '?' or '#', when the URL is rebuilt.
 */
package com.bytedance.trae.kmp.artifacts.html

internal data class ParsedPreviewUrl(
    val scheme: String,
    val authority: String,
    val path: String,
    val query: String?,
    val fragment: String?,
) {
    val host: String
        get() {
            // When there is no '@', substringAfter returns the whole authority, so
            // "user@[::1]:8080" gives "[::1]:8080" and "Example.COM:443" is kept as it is.
            val afterUserInfo = authority.substringAfter('@')
            return if (afterUserInfo.startsWith('[')) {
                // A bracketed IPv6 literal keeps the colons inside its brackets and drops any port
                // after ']', so "[::1]:8080" gives "::1".
                afterUserInfo.substringAfter('[').substringBefore(']').lowercase()
            } else {
                // "Example.COM:443" gives "example.com".
                afterUserInfo.substringBefore(':').lowercase()
            }
        }

    val isLocal: Boolean
        get() = host in LOCAL_HOSTS

    val pathSearchHash: String
        get() = buildString {
            append(path)
            query?.takeIf { it.isNotEmpty() }?.let { append('?').append(it) }
            fragment?.takeIf { it.isNotEmpty() }?.let { append('#').append(it) }
        }

    fun toExternalForm(): String = buildString {
        append(scheme).append("://").append(authority).append(path)
        query?.takeIf { it.isNotEmpty() }?.let { append('?').append(it) }
        fragment?.takeIf { it.isNotEmpty() }?.let { append('#').append(it) }
    }

    companion object {
        private val LOCAL_HOSTS = setOf("localhost", "127.0.0.1", "0.0.0.0", "::1")

        fun parse(url: String): ParsedPreviewUrl? {
            val schemeEnd = url.indexOf("://")
            // -1 (no "://") and 0 (an empty scheme) are both rejected.
            if (schemeEnd <= 0) return null
            val scheme = url.substring(0, schemeEnd).lowercase()
            val rest = url.substring(schemeEnd + 3)
            // The authority ends at the first '/', '?' or '#', or runs to the end, so "h?x" gives
            // the authority "h".
            val authorityEnd = rest.indexOfAny(charArrayOf('/', '?', '#')).takeIf { it >= 0 } ?: rest.length
            val authority = rest.substring(0, authorityEnd)
            if (authority.isBlank()) return null

            val pathAndSuffix = rest.substring(authorityEnd)
            // Splitting on '#' before '?' keeps any '?' inside the fragment out of the query.
            val (pathAndQuery, fragment) = pathAndSuffix.splitFirst('#')
            val (path, query) = pathAndQuery.splitFirst('?')
            return ParsedPreviewUrl(
                scheme = scheme,
                authority = authority,
                path = path.ifEmpty { "/" },
                query = query,
                fragment = fragment,
            )
        }
    }
}
