/*
 * Exercises IdentityTokenManager against a LocalBackend once the account settings enable identity
 * tokens. The first test uses the non-blocking cache read. A miss with a passport session starts a
 * preload, and once IdentityTokenCacheStorage holds the result, the same read returns it. The
 * second test shows the app's start wiring up the ticket guard, after which
 * getIdentityTokenBlocked fetches a token straight away. Both tests compare against the single
 * token the backend records as issued.
 */
package com.bytedance.trae.account

import com.bytedance.android.sdk.bdticketguard.TicketGuardInnerFrameWork
import com.bytedance.android.sdk.bdticketguard.ticketGuardAsNewProcess
import com.bytedance.sdk.account.identitytoken.GetIdentityTokenResult
import com.bytedance.sdk.account.identitytoken.GetIdentityTokenScene
import com.bytedance.sdk.account.identitytoken.IdentityTokenCacheStorage
import com.bytedance.sdk.account.identitytoken.IdentityTokenManager
import com.bytedance.sdk.account.ticketguard.AccountTicketGuardHelper
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import com.ss.android.token.passportSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The identity token is fetched for the signed-in passport session, kept, and cleared with it. */
@RunWith(RobolectricTestRunner::class)
class IdentityTokenTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() {
        backend.shutdown()
        // The ticket guard's process-wide state that the account SDK's set-up left goes back to a fresh process's, as the
        // ticket guard's own tests expect.
        ticketGuardAsNewProcess()
    }

    @Test
    fun aCacheMissPreloadsTheTokenThatTheNextCallGets() {
        val app = startConsented()
        accountSettings(app, """{"common_config": {"enable_identity_token": true}}""")
        IdentityTokenManager.clearCache("test")
        val preload = { IdentityTokenManager.getIdentityTokenFromCache(GetIdentityTokenScene.PRELOAD, "test") }
        assertEquals(GetIdentityTokenResult.Fail(-5), preload())
        passportSession(app, "13700137000")

        // Before passportSession the read fails with -5; after it, a cache miss fails with -10 and
        // starts the preload.
        assertEquals(GetIdentityTokenResult.Fail(-10), preload())
        // Read without asking again: each call that misses the cache starts another preload.
        waitUntil("the preloaded token") { IdentityTokenCacheStorage.get() != null }

        val issued = backend.identity.identityTokens.keys.single()
        // isUsedOldToken is true because this answer comes from the cache that the preload filled.
        assertEquals(GetIdentityTokenResult.Success("""{"token":"$issued"}""", isUsedOldToken = true), preload())
        // Exactly one request reached the backend, carrying the scene and enter_from given to the
        // read.
        assertEquals(mapOf("identity_token_force_get_tag" to "0", "enter_from" to "test", "scene" to "preload", "id_token_abtest_group" to ""),
            backend.identity.identityRequests.single())
        IdentityTokenManager.clearCache("logout")
        // After clearCache the read misses again with -10.
        assertEquals(GetIdentityTokenResult.Fail(-10), preload())
    }

    @Test
    fun theAppsStartSetsUpTheTicketGuardSoTheBlockingCallGetsAToken() {
        // The reset comes before the settings and the start, so the start-up sets up the ticket
        // guard again from a fresh state.
        ticketGuardAsNewProcess()
        accountSettings(RuntimeEnvironment.getApplication(),
            """{"common_config": {"enable_identity_token": true}, "bd_ticket_guard_config": {"enable_token_guard": true}}""")
        startConsented()
        assertTrue(TicketGuardInnerFrameWork.manager?.ticketGuardInitParam is AccountTicketGuardHelper.TicketGuardInitParamImpl)
        IdentityTokenManager.clearCache("test")
        passportSession(RuntimeEnvironment.getApplication(), "13700137001")

        val result = IdentityTokenManager.getIdentityTokenBlocked(GetIdentityTokenScene.NORMAL, "test")

        val issued = backend.identity.identityTokens.keys.single()
        // The blocking call fetched the token itself rather than reading the cache, so
        // isUsedOldToken is false.
        assertEquals(GetIdentityTokenResult.Success("""{"token":"$issued"}""", isUsedOldToken = false), result)
    }
}
