package com.bytedance.trae.login.api

import android.app.Activity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.utils.logger.FLogger

/** Ends the session when the server or the shared code says it is no longer valid. */
object ForceLogoutUtils {
    private const val TAG = "ForceLogoutUtils"

    /** Clears the stored session; [type] names the reason for the log. */
    fun performForceLogout(activity: Activity?, type: String) {
        FLogger.w(TAG, "force logout: $type")
        TraeAuthStorage.clearSession()
    }
}
