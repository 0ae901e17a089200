/*
 * Runs the token beat blocker end to end against a local passport backend. Settings turn the
 * blocker on with the account-info path on its whitelist. Reflection resets the installer's static
 * flags so that install() runs again with those settings. A latch on the backend holds the first
 * beat open while a second thread sends an account-info request. The test expects that request not
 * to reach the backend while the beat is held, and after the latch opens it expects the request to
 * succeed with the token the beat gave the session.
 */
package com.ss.android.token

import com.bytedance.sdk.account.utils.NetworkUtils
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import com.ss.android.account.TTAccountInit
import com.ss.android.account.token.TTNetTokenBeatBlockerBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** While the first token beat runs, a request on the blocker's whitelist waits for it and goes out with the new token. */
@RunWith(RobolectricTestRunner::class)
class TokenBeatBlockerTest {
    /**
     * Each test starts its own local backend, and tearDown shuts it down.
     */
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aWhitelistedRequestWaitsForTheBeatAndCarriesItsToken() {
        val app = startConsented()
        val session = passportSession(app)
        accountSettings(app, """{"common_config": {"xtoken_request_blocker_config": {"enable": true, "enable_interceptor_block": true,
            "block_mode": 1, "whitelist_l1": {"add": ["/passport/account/info/v2/"]}}}}""")
        // The blocker as a new process has it (the app's earlier starts in this JVM installed it and saw their first beat),
        // installed again with these settings.
        val installer = Class.forName("com.ss.android.account.token.TTNetTokenBeatBlockerInstaller")
        ReflectionHelpers.setStaticField(installer, "sInstalled", false)
        listOf("sHasCallSceneEnter", "sHasCallSceneLeave").forEach { ReflectionHelpers.getStaticField<AtomicBoolean>(installer, it).set(false) }
        ReflectionHelpers.getField<AtomicBoolean>(ReflectionHelpers.getStaticField(installer, "SDK_BRIDGE"), "hasObservedTokenBeatDone").set(false)
        assertTrue(TTNetTokenBeatBlockerBridge.install())

        // The backend's beat route waits on this latch for up to 10 s, so the beat stays in flight
        // until countDown.
        val gate = CountDownLatch(1).also { backend.accountSdk.beatGate = it }
        val pool = Executors.newFixedThreadPool(2)
        val beat = pool.submit { TTTokenManager.refreshToken("boot", 10_000) }
        // The beat has reached the backend once its x-tt-token is recorded, so from here the
        // blocker has a beat in progress.
        waitUntil("the beat at the passport") { backend.accountSdk.beatTokens.isNotEmpty() }

        val info = pool.submit<Int> {
            val url = TokenConstants.SCHEME + TTAccountInit.getConfig().host() + TokenConstants.ACCOUNT_INFO_URL
            NetworkUtils.executePostWithCommonParams(Int.MAX_VALUE, url, emptyMap(), emptyList(), 0).status
        }
        // Half a second gives the request time to reach the backend had it not been held, and an
        // empty list shows it has not arrived.
        Thread.sleep(500)
        assertEquals(emptyList<String>(), backend.accountSdk.accountInfoTokens)

        gate.countDown()
        beat.get(10, TimeUnit.SECONDS)
        assertEquals(200, info.get(10, TimeUnit.SECONDS))
        // The beat route stores its new token under the session before it answers, so this is the
        // token the beat produced.
        assertEquals(listOf(backend.accountSdk.sessionTokens.getValue(session)), backend.accountSdk.accountInfoTokens)
        pool.shutdown()
    }
}
