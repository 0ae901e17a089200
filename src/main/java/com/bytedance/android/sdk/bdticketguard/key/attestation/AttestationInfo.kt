/*
 * Groups the keys, certificate, params and adapter of one attestation run and derives its
 * challenge.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import java.security.MessageDigest

data class AttestationInfo(
    val keyAttestationParams: KeyAttestationParams,
    val teePublicKey: String,
    val clientCert: String,
    val reePublicKey: String,
    val attestationAdapter: BaseAttestationAdapter,
    val regenerateKey: Boolean
) {
    /**
     * Recomputed on each access as the 32-byte SHA-256 of the UTF-8 bytes of
     * "teePublicKey#reePublicKey", so each read returns a new array.
     */
    val challenge: ByteArray
        get() {
            val handshakeString = "$teePublicKey#$reePublicKey"
            return MessageDigest.getInstance("SHA-256")
                .digest(handshakeString.toByteArray())
        }
}
