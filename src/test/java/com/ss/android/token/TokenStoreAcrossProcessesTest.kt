package com.ss.android.token

import android.content.Context
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.startConsented
import com.ss.android.token.refresh.TokenRefreshResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The passport session the app holds after a sign-in. */
fun passportSession(context: Context, session: String) {
    context.getSharedPreferences("account_sdk_session", 0).edit().putString("sessionid", session).commit()
}

/** Job 11: the token a beat hands out is stored by the main process, read and updated by the others through the provider. */
@RunWith(RobolectricTestRunner::class)
class TokenStoreAcrossProcessesTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun theBeatsTokenIsSharedWithOtherProcessesAndTheirChangesReachTheMainOne() {
        val app = startConsented()
        passportSession(app, "s1")

        assertEquals(TokenRefreshResult.Status.SUCCESS, TTTokenManager.refreshToken("boot", 10_000).status)
        val token = backend.accountSdk.sessionTokens.getValue("s1")
        assertEquals(token, TTTokenManager.getTokenObject()!!.token)
        assertEquals(token, app.getSharedPreferences("token_shared_preference", 0).getString(TokenConstants.X_TT_TOKEN, null))

        // Another process of the app reads the token through the provider, and records an attest sign the main process keeps.
        val otherProcess = TokenObjectProviderHelper(app)
        assertEquals(token, otherProcess.tokenObject.token)
        otherProcess.updateTokenObject(TokenObjectUpdater.Builder().setAttestTsSign("attest-1").build())
        assertEquals("attest-1", TTTokenManager.getTokenObject()!!.attestTsSign)
        assertEquals(token, TTTokenManager.getTokenObject()!!.token)

        // The next beat carries the stored token and replaces it.
        assertEquals(TokenRefreshResult.Status.SUCCESS, TTTokenManager.refreshToken("polling", 10_000).status)
        assertEquals(token, backend.accountSdk.beatTokens.last())
        assertEquals(backend.accountSdk.sessionTokens.getValue("s1"), otherProcess.tokenObject.token)
    }
}
