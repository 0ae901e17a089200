/*
 * Sends the confirm-task request through the app's HTTP client with a stored JWT the backend does
 * not accept, and checks both outcomes of the refresh: a refresh token issued by LocalBackend
 * yields new tokens and a successful request, while an unknown one ends in an error and an emptied
 * session. The backend is created per test instance and shut down in tearDown.
 */
package com.bytedance.trae.service

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.im.service.ConfirmTaskRequest
import com.bytedance.trae.im.service.IConfirmTaskApi
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.startConsented
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A stored session whose token has expired, from the consented start, through the app's HTTP client. */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshAtStartTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        // A new process: refresh is on until a logout turns it off.
        TokenRefreshProviderImpl.getInstance().reset()
    }

    @After
    fun tearDown() = backend.shutdown()

    private fun confirm() = runBlocking {
        IConfirmTaskApi.safeCall { it.confirmTask(ConfirmTaskRequest("c1", "t", "p", "tool", "approve", null)) }
    }

    @Test
    fun anExpiredTokenIsRefreshedByTheBackendAndTheRequestSucceeds() {
        val (_, refresh) = backend.issueSession()
        // The stored expiry lies 24 × 3600_000 = 86,400,000 ms ahead, so the token looks valid
        // locally and the refresh has to start from the backend's rejection.
        TraeAuthStorage.saveJwtToken("expired", System.currentTimeMillis() + 24 * 3600_000L)
        TraeAuthStorage.saveRefreshToken(refresh, null)

        assertTrue(confirm() is HttpDataResult.Success)
        assertEquals(1, backend.confirmations.getValue("c1").size)
        assertTrue(TraeAuthStorage.getJwtToken() in backend.validTokens)
        assertTrue(TraeAuthStorage.getRefreshToken() in backend.refreshTokens)
    }

    @Test
    fun aRejectedRefreshTokenLogsTheSessionOut() {
        TraeAuthStorage.saveJwtToken("expired", System.currentTimeMillis() + 24 * 3600_000L)
        TraeAuthStorage.saveRefreshToken("revoked", null)

        assertTrue(confirm() is HttpDataResult.Error)
        // After the logout both stored tokens read as empty strings, not as the old values.
        assertEquals("", TraeAuthStorage.getJwtToken())
        assertEquals("", TraeAuthStorage.getRefreshToken())
    }
}
