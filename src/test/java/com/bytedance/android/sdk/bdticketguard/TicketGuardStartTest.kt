/*
 * Tests what a consented app start does for the ticket guard. It creates the REE key pair and the
 * encryption key and stores the compound REE key in shared preferences. A later start in a reset
 * process must then load those same keys instead of making new ones. With attestation and attest
 * sign enabled, the start gets a client cert for the REE key, attests the keystore key with the
 * backend, and signs a secure timestamp stored by an earlier run. Each test resets the SDK's
 * static state before and after, and installs a host keystore for the start to use.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignContent
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.key.EcdhKeyFromPub
import com.bytedance.android.sdk.bdticketguard.key.SP_KEY_REE_KEY_COMPOUND
import com.bytedance.android.sdk.bdticketguard.key.SP_NAME
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestSignManager
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationDataHolder
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startAgain
import com.bytedance.trae.startConsented
import com.ss.android.token.SecTimeManager
import com.ss.android.token.SecTimeUpdater
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** The app's start sets up the ticket guard's keys, attests them with the passport and signs the secure timestamp. */
@RunWith(RobolectricTestRunner::class)
class TicketGuardStartTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own backend, which tearDown
     * shuts down.
     */
    private val backend = LocalBackend().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        ticketGuardAsNewProcess()
        // Installed after the reset so that the start below can create and attest a keystore key.
        HostAndroidKeyStore.install()
    }

    @After
    fun tearDown() {
        backend.shutdown()
        // Reset again so that later tests in this JVM do not see this test's manager or settings.
        ticketGuardAsNewProcess()
    }

    /**
     * The cast fails if the start installed another manager type, or none at all.
     */
    private fun manager() = TicketGuardInnerFrameWork.manager as MainTicketGuardManager

    @Test
    fun theStartMakesAndStoresTheReeAndEncryptionKeysThatTheNextStartLoads() {
        accountSettings(app, """{"bd_ticket_guard_config": {"enable_token_guard": true}}""")
        startConsented()
        val first = manager()
        // Key setup finishes off the test thread, so the test waits for encryption to become
        // available before it inspects the keys.
        waitUntil("the encryption key") { first.reeKeyHelper.isEncryptionAvailable() }
        // On a first start the encryption key is an EcdhKeyFromPub.
        assertTrue(first.reeKeyHelper.ecdhKey is EcdhKeyFromPub)
        // This stored compound entry is what the next start reads back.
        assertTrue(app.getSharedPreferences(SP_NAME, 0).getString(SP_KEY_REE_KEY_COMPOUND, "")!!.isNotEmpty())

        // The reset clears static state but not shared preferences, as a process restart would.
        ticketGuardAsNewProcess()
        startAgain(app)
        val next = manager()
        // A different manager instance shows that the start really ran again instead of reusing
        // the old manager.
        assertNotSame(first, next)
        waitUntil("the stored encryption key") { next.reeKeyHelper.isEncryptionAvailable() }
        // Equal public keys and equal exported encryption-key bytes show that the second start
        // loaded the stored keys instead of generating new ones.
        assertEquals(first.reeKeyHelper.keyPair!!.publicKey, next.reeKeyHelper.keyPair!!.publicKey)
        assertArrayEquals(first.reeKeyHelper.ecdhKey!!.exportKey(), next.reeKeyHelper.ecdhKey!!.exportKey())
    }

    @Test
    fun theStartAttestsTheKeysAndThenSignsTheStoredSecureTimestamp() {
        accountSettings(app, """{"bd_ticket_guard_config": {"enable_token_guard": true, "enable_key_attestation": true,
            "enable_attest_sign": true, "enable_sec_ts_pre_request_lazy": true}}""")
        // The secure timestamp an earlier run got from the passport.
        SecTimeManager.updateSecTime(app, SecTimeUpdater.UPDATE_TIME_PATH, "sec-1", System.currentTimeMillis())
        startConsented()
        // The content the attest sign must cover is built from the stored secure timestamp value.
        val content = AttestSignContent("sec-1")

        waitUntil("the attest sign") { (AttestSignManager.getAttestSignFromCache() as? AttestSignResult.Success)?.signContent == content }
        // The cert request reached its route for the REE key; the server attested the keystore's attestation key with it.
        val ree = manager().reeKeyHelper.publicKeyBase64
        // single() also asserts that exactly one cert was requested, and that it was for the REE
        // key's base64 public key.
        assertEquals(ree, backend.ticketGuard.clientCerts.values.single())
        val attested = AttestationDataHolder.getAttestationResult()!!
        assertEquals(ree, attested.reePublicKey)
        assertTrue(backend.ticketGuard.attestedKeys.containsKey(ree))
        val signed = AttestSignManager.getAttestSignFromCache() as AttestSignResult.Success
        // The attested TEE public key is a base64 X.509 SubjectPublicKeyInfo. Verifying the
        // signature with it over the content's encoded bytes ties the sign to the attested key.
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(attested.teePublicKey, Base64.NO_WRAP)))
        assertTrue(Signature.getInstance("SHA256withECDSA").run {
            initVerify(key); update(content.encoded); verify(Base64.decode(signed.attestSign, Base64.NO_WRAP))
        })
    }
}
