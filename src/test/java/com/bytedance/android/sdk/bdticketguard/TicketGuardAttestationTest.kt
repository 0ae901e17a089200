/*
 * Drives key attestation end to end against an in-process local backend, through a test host whose
 * network reaches that backend. A client cert is fetched first, and then the attestation request
 * is sent for it. A second request that names a cert the server never issued must fail with a
 * remote error. The result is then saved and the invalidate query is enabled with no delay.
 * Signalling boot finish must then make the manager's boot task call the backend's compensation
 * check exactly once, and the test polls for that call.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootFinishManager
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationDataHolder
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.trae.backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketGuardAttestationTest {
    /**
     * Only the client cert varies between calls, so the accepted and refused requests differ in
     * that alone. The REE public key is the key the backend files the attested chain under.
     */
    private fun request(cert: String) = AttestationRequest(
        KeyAttestationParams("init", false, false, 0, 0, 1),
        teePublicKey = "tee-pub", reePublicKey = "ree-pub", clientCert = cert, certChain = "attest-chain"
    )

    @Test
    fun theServerAttestsACertItIssuedAndIsCheckedAgainAfterBoot() = runBlocking {
        val backend = LocalBackend().start()
        try {
            // Built only for its effect of setting up the SDK with this host; the instance is not
            // kept.
            MainTicketGuardManager(TicketGuardTestHost(backend))
            // needServer = false asks only for the client cert. The backend keeps this cert as one
            // it issued, which is what lets the next request pass.
            val cert = TicketGuardNetworkHelper.getCert("csr-of-ree-key", needServer = false, scene = "init").resClientCert!!

            val result = TicketGuardNetworkHelper.doAttestationRequestSync(AttestationSnapshot("init"), request(cert), "Android")
            assertEquals("Android", result.attestationAdapter)
            assertTrue(result.logId.isNotEmpty())
            // The backend records the chain under the REE public key, which shows the request body
            // carried both.
            assertEquals("attest-chain", backend.ticketGuard.attestedKeys["ree-pub"])

            val refused = assertThrows(AttestationRemoteException::class.java) {
                TicketGuardNetworkHelper.doAttestationRequestSync(AttestationSnapshot("init"), request("not-issued"), "Android")
            }
            // The refusal keeps the server's own code, 4 here, instead of turning into a local
            // failure.
            assertEquals(4, refused.errorCode)

            // Once the app's boot has finished, the manager's boot task asks the server whether the attestation still holds.
            AttestationDataHolder.saveAttestationResult(result)
            // A zero delay lets the query run as soon as boot finish is signalled, so the poll
            // below does not wait out a delay.
            TicketGuardSettings.updateSettings(
                JSONObject().put("enable_key_attestation", true).put("key_attestation_enable_invalidate_query", true)
                    .put("key_attestation_enable_invalidate_query_delay_ms", 0)
            )
            TicketGuardBootFinishManager.notifyBootFinish()
            val deadline = System.currentTimeMillis() + 30_000
            // Polls every 50 ms for up to 30 s, because the boot task runs off this thread. If the
            // check never comes, the assertion fails instead of the test hanging, and the
            // assertion also catches a second check.
            while (backend.ticketGuard.compensationChecks.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertEquals(1, backend.ticketGuard.compensationChecks.get())
        } finally {
            backend.shutdown()
        }
    }
}
