/*
 * Lazily creates one DeltaSignerVerifier from the private key string, then uses it to report the
 * uncompressed public key, sign messages and build a ReeKeyAgreement against another public key.
 */
package com.bytedance.android.sdk.bdticketguard.key

import net.bytedance.zdplib.Delta
import net.bytedance.zdplib.DeltaSignerVerifier

class KeySignerVerifier(private val privateKey: String) {
    private var signerVerifier: DeltaSignerVerifier? = null

    /**
     * Creates the signer at most once; the synchronized recheck stops two first callers from both
     * constructing it.
     */
    private fun init() {
        if (signerVerifier != null) return
        synchronized(this) {
            if (signerVerifier == null) {
                signerVerifier = DeltaSignerVerifier(privateKey)
            }
        }
    }

    fun getPublicKeyUncompressed(): String {
        init()
        return signerVerifier!!.publicKeyUncompressed
    }

    @Throws(Exception::class)
    fun sign(msg: ByteArray): ByteArray? {
        init()
        return signerVerifier?.Sign(msg)
    }


    fun createKeyAgreement(otherPublicKey: String): ReeKeyAgreement {
        init()
        val delta: Delta = signerVerifier!!.createDelta(otherPublicKey)
        return ReeKeyAgreement(delta)
    }

}
