/*
 * Checks that signing with the attested key waits for the attestation. Before the attestation
 * exists, signing fails. Once a key pair is made, its public key is attested by the local backend
 * and the result handed to the sign manager, the waiting content is signed. The signature is
 * verified with the attested public key, and a second request for the same content is answered
 * from the cache.
 */
package com.bytedance.android.sdk.bdticketguard

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignContent
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.key.attestation.AndroidAttestationAdapter
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestSignManager
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationDataHolder
import com.bytedance.trae.backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AttestSignTest {
    /**
     * Turns the async sign's callback into a future; if no result comes within five seconds, get
     * throws a timeout and the test fails.
     */
    private fun sign(content: AttestSignContent): AttestSignResult =
        CompletableFuture<AttestSignResult>().also { f -> AttestSignManager.createSignAsync(content) { f.complete(it) } }.get(5, TimeUnit.SECONDS)

    @Test
    fun theAttestedKeySignsTheServerTimeOnceTheAttestationIsThere() = runBlocking {
        // The in-memory keystore must be installed before any key is generated or read.
        HostAndroidKeyStore.install()
        val backend = LocalBackend().start()
        try {
            MainTicketGuardManager(TicketGuardTestHost(backend))
            // The test starts without a saved attestation, so the first sign takes the failure
            // path.
            AttestationDataHolder.clearAttestationResult()
            val content = AttestSignContent("1765780000")
            assertEquals(-9101, (sign(content) as AttestSignResult.Failed).errorCode)

            // The in-memory keystore keeps this pair under the spec's alias. The public key read
            // next must belong to it, since the signature is later verified with that key.
            AndroidAttestationAdapter.getKeyPairGenerator(
                KeyGenParameterSpec.Builder("bd_ticket_guard_key_attestation", KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256).setAttestationChallenge("challenge".toByteArray()).build()
            ).generateKeyPair()
            val attestPub = AndroidAttestationAdapter.getAttestationPubKey()
            val cert = TicketGuardNetworkHelper.getCert("csr-of-ree-key", needServer = false, scene = "init").resClientCert!!
            val attested = TicketGuardNetworkHelper.doAttestationRequestSync(
                AttestationSnapshot("init"),
                AttestationRequest(KeyAttestationParams("init", false, false, 0, 0, 1), attestPub, "ree-pub", cert, "attest-chain"),
                AndroidAttestationAdapter.name
            )
            AttestationDataHolder.saveAttestationResult(attested)

            // The content that waited for the attestation is signed now.
            AttestSignManager.handleAttestationResultAvailable(attested)
            val deadline = System.currentTimeMillis() + 30_000
            // Signing is asynchronous, so the cache is polled every 20 ms for up to 30 seconds.
            while (AttestSignManager.getAttestSignFromCache() !is AttestSignResult.Success && System.currentTimeMillis() < deadline) Thread.sleep(20)
            val signed = AttestSignManager.getAttestSignFromCache() as AttestSignResult.Success
            assertEquals("Android", signed.adapterName)
            assertEquals(content, signed.signContent)
            // The attested public key is the Base64 of an X.509 encoding. The signature must
            // verify over the content's encoded bytes with SHA256withECDSA.
            val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(attestPub, Base64.NO_WRAP)))
            assertTrue(Signature.getInstance("SHA256withECDSA").run {
                initVerify(key); update(content.encoded); verify(Base64.decode(signed.attestSign, Base64.NO_WRAP))
            })
            // Signing the same content again answers from the cache.
            assertTrue((sign(content) as AttestSignResult.Success).isCached)
        } finally {
            // The backend is stopped even when an assertion fails.
            backend.shutdown()
        }
    }
}
