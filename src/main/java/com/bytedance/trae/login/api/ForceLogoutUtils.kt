/*
 * Ends the current session from anywhere by calling the registered ILoginService's forced logout,
 * passing type as the reason.
 */
package com.bytedance.trae.login.api

import android.app.Activity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.utils.logger.FLogger
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/** Ends the session when the server or the shared code says it is no longer valid. */
object ForceLogoutUtils {
    private const val TAG = "ForceLogoutUtils"

    /** Signs out through the login service (its listeners hear of it); [type] names the reason. */
    fun performForceLogout(activity: Activity?, type: String) {
        FLogger.w(TAG, "force logout: $type")
        // When no ILoginService is registered, the stored session is cleared directly and no
        // listener is told.
        ServiceManager.get().getService(ILoginService::class.java)?.logout(true, null, type)
            ?: TraeAuthStorage.clearSession()
    }
}
