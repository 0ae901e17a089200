/*
 * Checks that the TEE static sign fails before any server timestamp is known. Once one is given,
 * the sign is produced in the background for that timestamp. The signature must verify with the
 * returned public key, and a success event must be reported after it.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.data.SecTsData
import com.bytedance.android.sdk.bdticketguard.data.TeeStaticSignResult
import com.bytedance.android.sdk.bdticketguard.key.tee.TeeStaticSignManager
import com.bytedance.trae.backend.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

@RunWith(RobolectricTestRunner::class)
class TeeStaticSignTest {
    @Test
    fun theTeeKeySignsEachNewServerTimestamp() {
        HostAndroidKeyStore.install()
        val host = TicketGuardTestHost(LocalBackend())
        MainTicketGuardManager(host)
        // No timestamp has been given yet, so the sign result is a failure with this code.
        assertEquals(-3102, (TeeStaticSignManager.getSignResult() as TeeStaticSignResult.Fail).errorCode)

        // Passes the seconds value as text and the same instant in milliseconds, along with the
        // local receive time, the path it came from and a log id.
        TeeStaticSignManager.updateSecTs(RuntimeEnvironment.getApplication(), SecTsData("1765780000", 1_765_780_000_000, System.currentTimeMillis(), "/passport/user_info/get_sec_ts/", "log-1"))
        val deadline = System.currentTimeMillis() + 30_000
        while (TeeStaticSignManager.getSignResult() !is TeeStaticSignResult.Success && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val signed = TeeStaticSignManager.getSignResult() as TeeStaticSignResult.Success
        assertEquals("1765780000", signed.secTs)
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(signed.teePubKey, Base64.NO_WRAP)))
        // The message is the SHA-256 digest of "sec_ts=<seconds>", and SHA256withECDSA hashes that
        // digest again while verifying.
        val digest = MessageDigest.getInstance("SHA-256").digest("sec_ts=1765780000".toByteArray())
        assertTrue(Signature.getInstance("SHA256withECDSA").run { initVerify(key); update(digest); verify(Base64.decode(signed.sign, Base64.NO_WRAP)) })
        // The success event follows the cached sign.
        val reported = { synchronized(host.events) { host.events.any { it.first == "bd_ticket_guard_create_tee_static_sign_success" } } }
        // Uses the same deadline as the wait for the sign.
        while (!reported() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(reported())
    }
}
