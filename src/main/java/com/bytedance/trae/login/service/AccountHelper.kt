/*
 * Holds the process-wide login state: the listener list, whether the last sign-in created an
 * account, and the last status broadcast. A status change records the status, switches token
 * refresh, then notifies each listener in turn.
 */
package com.bytedance.trae.login.service

import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.LoginPlatform
import com.bytedance.trae.service.TokenRefreshProviderImpl
import java.util.concurrent.CopyOnWriteArrayList

/** The login state the login module broadcasts: who listens, and whether the last sign-in made a new account. */
object AccountHelper {
    /**
     * A copy-on-write list: a broadcast iterates a snapshot, so a listener that adds or removes
     * listeners inside its callback affects only later broadcasts, and addIfAbsent keeps each
     * listener once.
     */
    private val listeners = CopyOnWriteArrayList<IAccountStatusListener>()

    @Volatile
    var isNewUser: Boolean = false
        private set

    @Volatile
    var lastStatus: AccountStatus? = null
        private set

    fun setIsNewUser(isNewUser: Boolean) {
        this.isNewUser = isNewUser
    }

    fun addListener(listener: IAccountStatusListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: IAccountStatusListener) {
        listeners.remove(listener)
    }

    /**
     * Tells every listener of a login state change ([platform]: how the account signed in); a new
     * sign-in turns the token refresh back on, a sign-out stops it.
     */
    fun loginStatusChanged(status: AccountStatus, message: String, platform: LoginPlatform?) {
        // Recorded before any listener runs, so a listener that reads lastStatus already sees the
        // new value.
        lastStatus = status
        when (status) {
            AccountStatus.LOGGED_IN -> TokenRefreshProviderImpl.getInstance().reset()
            AccountStatus.LOGGED_OUT -> TokenRefreshProviderImpl.getInstance().onLoggedOut()
            AccountStatus.LOGGED_FAIL -> Unit
        }
        listeners.forEach { it.onAccountStatusChanged(status, message) }
    }
}
