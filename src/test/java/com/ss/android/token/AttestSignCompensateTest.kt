/*
 * Starts the app with ticket-guard settings that enable the attest sign but not login attestation,
 * signs a session in, then attests keys and expects the missing attest sign to be fetched once
 * under the attest_finish scene. ticketGuardAsNewProcess runs before and after the test so
 * ticket-guard state does not carry over between tests.
 */
package com.ss.android.token

import com.bytedance.android.sdk.bdticketguard.HostAndroidKeyStore
import com.bytedance.android.sdk.bdticketguard.TicketGuardApi
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.ticketGuardAsNewProcess
import com.bytedance.sdk.account.ticketguard.AccountTicketGuardManager
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Set up by the app's start, the attest sign of a signed-in session is fetched from the passport once the keys are attested. */
@RunWith(RobolectricTestRunner::class)
class AttestSignCompensateTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() {
        backend.shutdown()
        ticketGuardAsNewProcess()
    }

    @Test
    fun anAttestationOfASignedInSessionFetchesTheMissingAttestSignOnce() {
        ticketGuardAsNewProcess()
        // The keystore is installed before the start.
        HostAndroidKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        accountSettings(app, """{"bd_ticket_guard_config": {"enable_token_guard": true, "enable_attest_sign": true,
            "enable_sec_ts_pre_request_lazy": true, "enable_login_attestation": false}}""")
        // The start sets up the attest sign; no attestation yet, so the session signed in next has nothing to compensate.
        startConsented()
        waitUntil("the attest sign set up") { AccountTicketGuardManager.hadInitAttestSign() }
        passportSession(app)
        TTTokenManager.refreshToken("boot", 10_000)
        assertEquals(emptyList<String>(), backend.ticketGuard.compensateScenes)
        // Attestation starts only after the session exists, which gives the sign something to
        // compensate.
        TicketGuardApi.getService()!!.startKeyAttestationAsync(KeyAttestationParams("login", false, false, 0, 0, 1))

        waitUntil("the attest sign") { TTTokenManager.getTokenObject()!!.attestTsSign.isNotEmpty() }
        assertEquals(listOf("attest_finish"), backend.ticketGuard.compensateScenes)
        assertEquals(backend.ticketGuard.attestSigns.single(), TTTokenManager.getTokenObject()!!.attestTsSign)
        assertEquals(false, TokenFactory.getInstance().attestTsSignDirtyFlag)

        // The sign is there and clean: a later check asks for no other.
        AttestSignCompensateTask.checkAndCompensate("login")
        // The 300 ms pause gives any request the check might send time to reach the backend before
        // the count is read.
        Thread.sleep(300)
        assertEquals(1, backend.ticketGuard.attestSigns.size)
    }
}
