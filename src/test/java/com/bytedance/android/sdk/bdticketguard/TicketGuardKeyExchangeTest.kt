/*
 * Exercises the cert request and the key agreement built on it. With needServer true, the backend
 * issues a client cert for the CSR and returns its server public key, and the host's monitor must
 * log a successful cert event. A software P-256 pair, put into the hex form that the key storage
 * keeps, then agrees a key with that server key. Data encrypted with it must decrypt both on the
 * backend and on the client. Finally, a null CSR must send no request at all.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.key.EcdhKeyFromCert
import com.bytedance.android.sdk.bdticketguard.key.ReeKeyPair
import com.bytedance.trae.backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec

@RunWith(RobolectricTestRunner::class)
class TicketGuardKeyExchangeTest {
    @Test
    fun theReeKeyAgreesWithTheServerKeyFromTheCertRequest() = runBlocking {
        val backend = LocalBackend().start()
        try {
            val host = TicketGuardTestHost(backend)
            MainTicketGuardManager(host)
            val cert = TicketGuardNetworkHelper.getCert("csr-of-ree-key", needServer = true, scene = "init")
            // The backend keeps each issued cert mapped to the CSR text it was made from.
            assertEquals("csr-of-ree-key", backend.ticketGuard.clientCerts[cert.resClientCert])
            assertEquals(backend.ticketGuard.serverPublicKey, cert.resServerCert)
            // A status of 0 in the event's parameters marks the cert request as succeeded.
            assertTrue(host.events.any { it.first == "bd_ticket_guard_request_cert" && it.second!!.getInt("status") == 0 })

            // A software (REE) key: its private scalar and uncompressed public point, as the key storage keeps them.
            val jca = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            val w = (jca.public as ECPublicKey).w
            // The uncompressed point is 04 followed by X and Y, each padded to 64 hex digits.
            // toString(16) drops leading zeros, so a coordinate below 32 bytes would otherwise
            // shorten the key.
            val pub = "04" + w.affineX.toString(16).padStart(64, '0') + w.affineY.toString(16).padStart(64, '0')
            val pair = ReeKeyPair(pub, (jca.private as ECPrivateKey).s.toString(16))
            assertTrue(pair.verify())

            val key = EcdhKeyFromCert(pair.deltaSignerVerifier.createKeyAgreement(cert.resServerCert!!), backend.ticketGuard.serverSn)
            val sealed = key.encrypt("ticket-1".toByteArray())
            assertEquals(pub, key.exportOriginalPublicKey())
            // The backend decrypts given only the client's public key, so both sides must derive
            // the same shared key from the two pairs.
            assertEquals("ticket-1", String(backend.ticketGuard.decrypt(pub, sealed)))
            assertEquals("ticket-1", String(key.decrypt(sealed)))

            // Nothing asked for: no request goes out.
            val before = backend.requestCount()
            // A null CSR returns a result with no client cert, and the unchanged request count
            // shows the backend was not contacted.
            assertNull(TicketGuardNetworkHelper.getCert(null, needServer = false, scene = "init").resClientCert)
            assertEquals(before, backend.requestCount())
        } finally {
            backend.shutdown()
        }
    }
}
