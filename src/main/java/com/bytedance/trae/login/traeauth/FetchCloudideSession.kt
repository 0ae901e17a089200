/*
 * Suspends on TraeAuthManager login, returning its string and propagating any exception.
 */
package com.bytedance.trae.login.traeauth

internal suspend fun fetchCloudideSession(): String {
    return TraeAuthManager.doLoginOrThrow()
}
