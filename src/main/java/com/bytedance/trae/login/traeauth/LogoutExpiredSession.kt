/*
 * Logs the current session out through the login service, if one is registered, passing
 * "refresh_token_expired" to the logout call.
 */
package com.bytedance.trae.login.traeauth

import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

internal fun logoutExpiredSession() {
    // When ServiceManager has no ILoginService, the safe call skips logout entirely.
    ServiceManager.get().getService(ILoginService::class.java)?.logout(
        true,
        null,
        "refresh_token_expired"
    )
}
