/*
 * Checks the two ways a kept session ends: a refresh token that has already expired at start, and
 * TokenRefreshProviderImpl reporting that logout is required. storedSession plants the user and
 * tokens in TraeAuthStorage before startConsented, so start-up finds them the way it would after
 * an earlier run. Afterwards the login service, its token getter and the storage must all read as
 * signed out with empty tokens.
 */
package com.bytedance.trae.login

import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.service.TokenRefreshProviderImpl
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    /**
     * The service is looked up on every access rather than once, so each read happens after
     * startConsented has run.
     */
    private val loginService get() = ServiceManager.get().getService(ILoginService::class.java)!!

    /** A session kept from an earlier start, its refresh token expiring at [refreshExpireAt] (epoch milliseconds). */
    private fun storedSession(refreshExpireAt: Long) {
        TraeAuthStorage.saveUserInfo(UserInfo("u7", "User 7", "", "", "", ""))
        TraeAuthStorage.saveRefreshToken("rt-kept", refreshExpireAt)
        // The JWT is good for another hour (3 600 000 ms), so in the first test only the refresh
        // token's expiry can cause the sign-out.
        TraeAuthStorage.saveJwtToken("jwt-kept", System.currentTimeMillis() + 3_600_000)
    }

    @Test
    fun aSessionWhoseRefreshTokenExpiredIsSignedOutAtStart() {
        // The refresh token expired a minute (60 000 ms) before start.
        storedSession(refreshExpireAt = System.currentTimeMillis() - 60_000)
        startConsented()

        assertFalse(loginService.accountInfo.isLogin)
        assertEquals("", loginService.getXTToken())
        assertEquals("", TraeAuthStorage.getRefreshToken())
    }

    @Test
    fun aRefreshFailureThatRequiresLogoutSignsOutAndTellsListeners() {
        // The refresh token is valid for a day (86 400 000 ms), so the session survives start and
        // isLogin is true before the forced logout.
        storedSession(refreshExpireAt = System.currentTimeMillis() + 86_400_000)
        startConsented()
        // A new process: no forced logout has run in the last 3 s (an earlier test's left its debounce set).
        TokenRefreshProviderImpl.getInstance().reset()
        assertTrue(loginService.accountInfo.isLogin)
        val heard = mutableListOf<Pair<AccountStatus, String>>()
        // Records every status change and its message, in the order they arrive.
        loginService.registerAccountStatusChangeListener({ status, message -> heard += status to message }, false)

        TokenRefreshProviderImpl.getInstance().onLogoutRequired("20101", "refresh token invalid")

        // Exactly one change is heard, and its message is "refresh_token_invalid" rather than the
        // server's own text.
        assertEquals(listOf(AccountStatus.LOGGED_OUT to "refresh_token_invalid"), heard)
        assertFalse(loginService.accountInfo.isLogin)
        assertEquals("", TraeAuthStorage.getJwtToken())
    }
}
