package com.bytedance.trae.login.service

import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.LoginPlatform
import java.util.concurrent.CopyOnWriteArrayList

/** The login state the login module broadcasts: who listens, and whether the last sign-in made a new account. */
object AccountHelper {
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

    /** Tells every listener of a login state change ([platform]: how the account signed in). */
    fun loginStatusChanged(status: AccountStatus, message: String, platform: LoginPlatform?) {
        lastStatus = status
        listeners.forEach { it.onAccountStatusChanged(status, message) }
    }
}
