package com.bytedance.android.sdk.bdticketguard.key

import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardEventHelper
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.util.concurrent.Executors

/**
 * Verifier to check if a private and public key belong to the same key pair, then monitor the result
 */
object ParallelKeyPairVerifier {
    /**
     * A single worker thread runs the checks one at a time, in submission order, off the caller's
     * thread.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * This returns at once. The outcome is only reported through monitoring and is never returned
     * to the caller.
     */
    fun verifyAndMonitor(privateKey: PrivateKey, pubkey: PublicKey, methodName: String, methodIndex: Int) {
        executor.submit(Runnable {
            verifyKeyPair(privateKey, pubkey, methodName, methodIndex)
        })
    }

    /**
     * Verifies if a private and public key belong to the same key pair by signing
     * a random challenge and verifying the result.
     */
    private fun verifyKeyPair(
        privKey: PrivateKey,
        pubKey: PublicKey,
        methodName: String,
        methodIndex: Int
    ) {
        // Each check uses a fresh random 256-byte challenge, so a signature from one run cannot
        // pass another.
        val challenge = ByteArray(256).apply { SecureRandom().nextBytes(this) }
        var verifyResult: Boolean? = null
        var verifyException: Throwable? = null
        try {
            val signature = Signature.getInstance("SHA256withECDSA")
            signature.initSign(privKey)
            signature.update(challenge)
            val sigBytes = signature.sign()

            val signature2 = Signature.getInstance("SHA256withECDSA")
            signature2.initVerify(pubKey)
            signature2.update(challenge)
            val verify = signature2.verify(sigBytes)
            verifyResult = verify
        } catch (e: Exception) {
            verifyException = e
            TGLog.e("TeeKeyRecovery", "Verify key pair failed", e)
        }

        // The event is reported in every case, carrying either a result or the exception.
        val pubkeyB64 = TeeKeyObject.toBase64Key(pubKey)
        TicketGuardEventHelper.monitorKeyPairVerifyResult(pubkeyB64, verifyResult, methodName, methodIndex, verifyException)
    }
}
