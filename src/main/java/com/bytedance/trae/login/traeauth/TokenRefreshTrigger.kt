/*
 * Tells apart the two situations, cold launch and foreground heartbeat, that a token refresh is
 * attributed to.
 */
package com.bytedance.trae.login.traeauth

enum class TokenRefreshTrigger {
    COLD_LAUNCH,
    FOREGROUND_HEARTBEAT
}
