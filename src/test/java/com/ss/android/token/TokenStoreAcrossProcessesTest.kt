/*
 * Tests where the token from a beat is kept. passportSession signs in through the SDK's common
 * request so that the local backend issues a session. A beat then gets a token for that session,
 * and the test reads the token from TTTokenManager, from the token_shared_preference file, and
 * through TokenObjectProviderHelper acting as another process. The second test seeds a session the
 * backend never issued and expects both the beat and the identity token request to fail, with no
 * token handed out.
 */
package com.ss.android.token

import android.content.Context
import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.bytedance.sdk.account.impl.CommonRequestImpl
import com.bytedance.sdk.account.identitytoken.GetIdentityTokenResult
import com.bytedance.sdk.account.identitytoken.GetIdentityTokenScene
import com.bytedance.sdk.account.identitytoken.IdentityTokenManager
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import com.ss.android.token.refresh.TokenRefreshResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signs [mobile] in to the passport through the SDK's common request; the passport session the app then holds. */
fun passportSession(context: Context, mobile: String = "13700137000"): String {
    // The callback fills answer, and waitUntil polls for it, so the function blocks until the
    // sign-in answers.
    var answer: CommonRequestResponse? = null
    CommonRequestImpl.instance().doCommonPostRequestPath("/passport/mobile/one_login/", mapOf("mobile" to mobile),
        object : AbsApiCall<CommonRequestResponse>() {
            override fun onResponse(response: CommonRequestResponse) { answer = response }
        })
    waitUntil("the passport session") { answer != null }
    assertTrue(answer!!.success)
    // The session id is read from the account_sdk_session preferences, so the sign-in must have
    // stored it there.
    return context.getSharedPreferences("account_sdk_session", 0).getString("sessionid", null)!!
}

/** The token a beat hands out is stored by the main process, read and updated by the others through the provider. */
@RunWith(RobolectricTestRunner::class)
class TokenStoreAcrossProcessesTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun theBeatsTokenIsSharedWithOtherProcessesAndTheirChangesReachTheMainOne() {
        val app = startConsented()
        val session = passportSession(app)

        assertEquals(TokenRefreshResult.Status.SUCCESS, TTTokenManager.refreshToken("boot", 10_000).status)
        // The backend records the token it sends under the session, which gives the value the app
        // should now hold.
        val token = backend.accountSdk.sessionTokens.getValue(session)
        assertEquals(token, TTTokenManager.getTokenObject()!!.token)
        assertEquals(token, app.getSharedPreferences("token_shared_preference", 0).getString(TokenConstants.X_TT_TOKEN, null))

        // Another process of the app reads the token through the provider, and records an attest sign the main process keeps.
        val otherProcess = TokenObjectProviderHelper(app)
        assertEquals(token, otherProcess.tokenObject.token)
        // The update carries only an attest sign, and the next lines check that it reaches the
        // main process's token object without replacing the token.
        otherProcess.updateTokenObject(TokenObjectUpdater.Builder().setAttestTsSign("attest-1").build())
        assertEquals("attest-1", TTTokenManager.getTokenObject()!!.attestTsSign)
        assertEquals(token, TTTokenManager.getTokenObject()!!.token)

        // The next beat carries the stored token and replaces it.
        assertEquals(TokenRefreshResult.Status.SUCCESS, TTTokenManager.refreshToken("polling", 10_000).status)
        // The last beat token is the x-tt-token the second beat sent, so it must equal the first
        // token. The backend then stores a fresh token, and the other process must see it.
        assertEquals(token, backend.accountSdk.beatTokens.last())
        assertEquals(backend.accountSdk.sessionTokens.getValue(session), otherProcess.tokenObject.token)
    }

    @Test
    fun aSessionThePassportNeverIssuedGetsNoToken() {
        val app = startConsented()
        // commit() writes synchronously, so the seeded session is in place before the beat reads
        // it.
        app.getSharedPreferences("account_sdk_session", 0).edit().putString("sessionid", "never-issued-xyz").commit()
        accountSettings(app, """{"common_config": {"enable_identity_token": true}}""")
        IdentityTokenManager.clearCache("test")

        // The beat route answers 1105 for a session that its sign-in routes did not issue, so the
        // refresh reports FAILURE.
        assertEquals(TokenRefreshResult.Status.FAILURE, TTTokenManager.refreshToken("boot", 10_000).status)
        assertTrue(IdentityTokenManager.getIdentityTokenBlocked(GetIdentityTokenScene.NORMAL, "test") is GetIdentityTokenResult.Fail)
        assertTrue(backend.accountSdk.sessionTokens.isEmpty() && backend.identity.identityTokens.isEmpty())
    }
}
