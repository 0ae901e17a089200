/*
 * Checks two retries of the account SDK's requests against LocalBackend's passport routes. First,
 * settings enable the retry interceptor for the account-info path, the backend holds that request
 * at a latch while TTTokenManager replaces the session token, and the request is expected to go
 * out again with the new token. Second, the backend answers a token beat with a
 * second-verification decision, and the beat is expected to be sent twice and the stored token to
 * match the session.
 */
package com.ss.android.token

import com.bytedance.sdk.account.utils.NetworkUtils
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import com.ss.android.account.TTAccountInit
import com.ss.android.token.refresh.TokenRefreshResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * A request that went out with a token the session has since replaced is sent again with the current one; one
 * answered with a second-verification decision is sent again once the verification passed.
 */
@RunWith(RobolectricTestRunner::class)
class AccountRetryTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aRequestAnsweredAfterTheTokenChangedIsRetriedWithTheNewToken() {
        val app = startConsented()
        val session = passportSession(app)
        accountSettings(app, """{"common_config": {"enable_request_retry_interceptor": true,
            "request_retry_interceptor_path": ["/passport/account/info/v2/"]}}""")
        TTTokenManager.refreshToken("boot", 10_000)
        val first = backend.accountSdk.sessionTokens.getValue(session)

        // The latch keeps the backend from answering account info until the token has been
        // replaced.
        val gate = CountDownLatch(1).also { backend.accountSdk.accountInfoGate = it }
        // The request blocks at the gate, so it runs on its own thread while the test changes the
        // token.
        val info = Executors.newSingleThreadExecutor().submit<String> {
            val url = TokenConstants.SCHEME + TTAccountInit.getConfig().host() + TokenConstants.ACCOUNT_INFO_URL
            NetworkUtils.executePostWithCommonParams(Int.MAX_VALUE, url, emptyMap(), emptyList(), 0).body
        }
        // Waiting for the first recorded token makes sure the request reached the backend before
        // the token changes.
        waitUntil("the request at the passport") { backend.accountSdk.accountInfoTokens.isNotEmpty() }
        // The token is replaced while the request is under way.
        TTTokenManager.refreshToken("polling", 10_000)
        val second = backend.accountSdk.sessionTokens.getValue(session)
        gate.countDown()

        assertEquals("success", JSONObject(info.get(10, TimeUnit.SECONDS)).getString("message"))
        // The backend saw the old token and then the new one, in that order.
        assertEquals(listOf(first, second), backend.accountSdk.accountInfoTokens)
    }

    @Test
    fun aBeatAnsweredWithTheSecondVerificationIsSentAgainOnceItPassed() {
        val app = startConsented()
        val session = passportSession(app)
        backend.accountSdk.beatNeedsVerify = true

        val result = TTTokenManager.refreshToken("polling", 10_000)

        assertEquals(TokenRefreshResult.Status.SUCCESS, result.status)
        assertEquals(2, backend.accountSdk.beatTokens.size)
        assertTrue(backend.accountSdk.verifyTickets.isEmpty())
        assertEquals(backend.accountSdk.sessionTokens.getValue(session), TTTokenManager.getXTTToken())
    }
}
