package com.ss.android.token

import com.bytedance.android.sdk.bdticketguard.HostAndroidKeyStore
import com.bytedance.android.sdk.bdticketguard.MainTicketGuardManager
import com.bytedance.android.sdk.bdticketguard.TicketGuardTestHost
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 13: once the keys are attested, a signed-in session without an attest sign asks the passport for one and keeps it. */
@RunWith(RobolectricTestRunner::class)
class AttestSignCompensateTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun anAttestationOfASignedInSessionFetchesTheMissingAttestSignOnce() {
        val app = startConsented()
        passportSession(app, "s1")
        TTTokenManager.refreshToken("boot", 10_000)
        HostAndroidKeyStore.install()
        val ticketGuard = MainTicketGuardManager(TicketGuardTestHost(backend))
        AttestSignCompensateTask.registerListeners(app)

        // No attestation yet: nothing to compensate.
        AttestSignCompensateTask.checkAndCompensate("boot_login")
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
