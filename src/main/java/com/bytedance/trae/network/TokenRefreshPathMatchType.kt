/*
 * Bare string rules parse as EXACT; match_type names are uppercased before lookup.
 */
package com.bytedance.trae.network

enum class TokenRefreshPathMatchType {
    EXACT,
    PREFIX
}
