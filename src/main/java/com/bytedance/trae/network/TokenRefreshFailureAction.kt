/*
 * Three actions a failed refresh can map to: retry, keep session, logout.
 */
package com.bytedance.trae.network

enum class TokenRefreshFailureAction {
    RETRY,
    KEEP_SESSION,
    LOGOUT
}
