/*
 * Suspends on TraeAuthManager's refresh-token fetch; any exception propagates to the caller.
 */
package com.bytedance.trae.login.traeauth

internal suspend fun fetchRefreshResult(): TraeGetRefreshTokenResult {
    return TraeAuthManager.doGetRefreshTokenOrThrow()
}
