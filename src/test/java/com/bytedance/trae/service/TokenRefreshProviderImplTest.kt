/*
 * Points TokenRefreshProviderImpl at a MockWebServer and checks that an exchange answered with
 * HTTP 500 returns a Failure carrying "500" and KEEP_SESSION, leaving the stored JWT and refresh
 * token untouched. setUp starts the server before its URL is read, stores both tokens and resets
 * the provider, whose single instance is shared across tests.
 */
package com.bytedance.trae.service

import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TokenRefreshFailureAction
import com.bytedance.trae.network.TokenRefreshResult
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenRefreshProviderImplTest {
    private val server = MockWebServer()
    private val provider = TokenRefreshProviderImpl.getInstance()

    @Before
    fun setUp() {
        server.start()
        DebugSettings.backendBaseUrl = server.url("/").toString()
        TraeAuthStorage.saveJwtToken("old", null)
        TraeAuthStorage.saveRefreshToken("r1", null)
        provider.reset()
    }

    @After
    fun tearDown() {
        DebugSettings.backendBaseUrl = null
        server.shutdown()
    }

    @Test
    fun failedExchangeKeepsTheSession() {
        // One queued 500 answers the single exchange request; nothing else is queued.
        server.enqueue(MockResponse().setResponseCode(500))

        val result = provider.refreshTokenBlocking("old") as TokenRefreshResult.Failure
        assertEquals("500" to TokenRefreshFailureAction.KEEP_SESSION, result.errorCode to result.action)
        assertEquals("old", TraeAuthStorage.getJwtToken())
        assertEquals("r1", TraeAuthStorage.getRefreshToken())
    }
}
