package com.ss.android.token

import com.bytedance.android.sdk.bdticketguard.HostAndroidKeyStore
import com.bytedance.android.sdk.bdticketguard.MainTicketGuardManager
import com.bytedance.android.sdk.bdticketguard.TicketGuardTestHost
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.ticketGuardAsNewProcess
import com.bytedance.sdk.account.ticketguard.AccountTicketGuardManager
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Job 13: set up at start, the attest sign of a signed-in session is fetched from the passport once the keys are attested. */
@RunWith(RobolectricTestRunner::class)
class AttestSignCompensateTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun anAttestationOfASignedInSessionFetchesTheMissingAttestSignOnce() {
        ticketGuardAsNewProcess()
        val app = startConsented()
        passportSession(app)
        accountSettings(app, """{"bd_ticket_guard_config": {"enable_attest_sign": true}}""")
        TTTokenManager.refreshToken("boot", 10_000)
        HostAndroidKeyStore.install()
        val ticketGuard = MainTicketGuardManager(TicketGuardTestHost(backend))

        // The attest sign is set up at start; no attestation yet, so the signed-in session has nothing to compensate.
        val setUp = CountDownLatch(1)
        AccountTicketGuardManager.initAttestSign(app) { setUp.countDown() }
        assertTrue(setUp.await(10, TimeUnit.SECONDS))
        assertEquals(emptyList<String>(), backend.ticketGuard.compensateScenes)
        ticketGuard.startKeyAttestationAsync(KeyAttestationParams("login", false, false, 0, 0, 1))

        waitUntil("the attest sign") { TTTokenManager.getTokenObject()!!.attestTsSign.isNotEmpty() }
        assertEquals(listOf("attest_finish"), backend.ticketGuard.compensateScenes)
        assertEquals(backend.ticketGuard.attestSigns.single(), TTTokenManager.getTokenObject()!!.attestTsSign)
        assertEquals(false, TokenFactory.getInstance().attestTsSignDirtyFlag)

        // The sign is there and clean: a later check asks for no other.
        AttestSignCompensateTask.checkAndCompensate("login")
        Thread.sleep(300)
        assertEquals(1, backend.ticketGuard.attestSigns.size)
    }
}
