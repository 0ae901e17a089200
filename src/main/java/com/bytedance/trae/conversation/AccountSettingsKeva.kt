/*
 * Gives each account its own Keva settings repo, named from its user id; keva looks the signed-in
 * user up through the login service on every read.
 */
package com.bytedance.trae.conversation

import com.bytedance.keva.Keva
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object AccountSettingsKeva {
    val keva: Keva
        get() {
            val loginService = ServiceManager.get().getService(ILoginService::class.java)
            return getKeva(loginService?.accountInfo?.userId ?: "")
        }

    fun getKeva(userId: String): Keva = Keva.getRepo("${userId}settings")
}
