/*
 * Matches a request path against a pattern either exactly or by prefix, comparing
 * case-sensitively.
 */
package com.bytedance.trae.network

/** One path rule of the token-refresh filter: the whole path, or its start, equals the pattern. */
internal data class TokenRefreshPathRule(
    val matchType: TokenRefreshPathMatchType,
    val pattern: String,
) {
    fun matches(path: String): Boolean = when (matchType) {
        TokenRefreshPathMatchType.EXACT -> path == pattern
        // The prefix "/api/auth" matches "/api/auth/refresh" and also "/api/authx".
        TokenRefreshPathMatchType.PREFIX -> path.startsWith(pattern)
    }
}
