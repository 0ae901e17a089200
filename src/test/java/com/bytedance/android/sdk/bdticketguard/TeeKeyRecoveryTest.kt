/*
 * Checks how a TEE key pair whose public half cannot be read is recovered while its private key is
 * still available. With the public key saved through savePubKeyToSp, recovery takes it from there
 * after the reflection attempt fails. A background check then signs and verifies with the pair.
 * Without that backup, both reflection and storage fail, and the public key comes from the
 * keystore entry's certificate.
 */
package com.bytedance.android.sdk.bdticketguard

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.bytedance.android.sdk.bdticketguard.data.TeeRecoveryFinalResult
import com.bytedance.android.sdk.bdticketguard.key.TeeKeyRecovery
import com.bytedance.android.sdk.bdticketguard.key.attestation.AndroidAttestationAdapter
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import com.bytedance.trae.backend.LocalBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyStoreException

@RunWith(RobolectricTestRunner::class)
class TeeKeyRecoveryTest {
    private fun keyPair(alias: String) = AndroidAttestationAdapter.getKeyPairGenerator(
        KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN).setDigests(KeyProperties.DIGEST_SHA256).build()
    ).generateKeyPair()

    @Test
    fun aKeyWhosePublicHalfCannotBeReadIsRecoveredFromTheBackupOrTheKeystoreEntry() {
        HostAndroidKeyStore.install()
        val host = TicketGuardTestHost(LocalBackend())
        MainTicketGuardManager(host)
        // Turns on the storage option of the recovery verification setting before any recovery
        // runs.
        TicketGuardSettings.updateSettings(JSONObject().put("bd_ticket_guard_pubkey_recovery_enable_verify", JSONObject().put("storage", true)))
        // The failed public-key read that both recoveries are given.
        val unreadable = TGResult.Failure(KeyStoreException("public key unreadable"))

        val backedUp = keyPair("tee_key_backed_up")
        TeeKeyRecovery.savePubKeyToSp("tee_key_backed_up", backedUp.public)
        val fromStorage = TeeKeyRecovery.tryRecoverTeeKeyPair("tee_key_backed_up", unreadable, TGResult.Success(backedUp.private))
            as TeeRecoveryFinalResult.Success
        assertEquals("storage", fromStorage.keySource)
        assertEquals(backedUp.public, fromStorage.pubKey)
        assertTrue(fromStorage.isPubKeyFromLocalSp)
        // The methods are tried in order and each failure is listed: reflection first, then
        // storage, which succeeds here.
        assertEquals(listOf("reflect"), fromStorage.failedMethods.map { it.first })
        // The recovered pair is checked by signing with one half and verifying with the other.
        val deadline = System.currentTimeMillis() + 30_000
        // Events come from another thread, so the list is read under its own lock.
        val verified = { synchronized(host.events) { host.events.firstOrNull { it.first == "bd_ticket_guard_key_pair_verify" } } }
        while (verified() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(true, verified()!!.second!!.get("result"))

        // No backup: the keystore entry's certificate gives the public key.
        val other = keyPair("tee_key_no_backup")
        val fromEntry = TeeKeyRecovery.tryRecoverTeeKeyPair("tee_key_no_backup", unreadable, TGResult.Success(other.private))
            as TeeRecoveryFinalResult.Success
        assertEquals("keystore2_reflect", fromEntry.keySource)
        // The in-memory keystore's certificate wraps the generated public key, so it equals the
        // original.
        assertEquals(other.public, fromEntry.pubKey)
        assertEquals(listOf("reflect", "storage"), fromEntry.failedMethods.map { it.first })
    }
}
