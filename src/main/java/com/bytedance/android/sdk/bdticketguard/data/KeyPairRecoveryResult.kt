/*
 * Outcome of a key-pair recovery: either a public/private key pair with a local-SP flag and
 * optional phase-time text, or the failing throwable.
 */
package com.bytedance.android.sdk.bdticketguard.data

import java.security.PrivateKey
import java.security.PublicKey

sealed class KeyPairRecoveryResult {
    data class Success(
        val pubKey: PublicKey,
        val privKey: PrivateKey,
        val isPubKeyFromLocalSp: Boolean = false,
        val phaseTimes: String? = null
    ) : KeyPairRecoveryResult()
    data class Error(val error: Throwable) : KeyPairRecoveryResult()
}
