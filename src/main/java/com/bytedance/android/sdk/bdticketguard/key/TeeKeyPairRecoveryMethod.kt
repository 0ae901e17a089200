package com.bytedance.android.sdk.bdticketguard.key

import com.bytedance.android.sdk.bdticketguard.data.KeyPairRecoveryResult
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import java.security.PrivateKey
import java.security.PublicKey

/**
 * Key pair recovery method
 */
sealed class TeeKeyPairRecoveryMethod {
    /**
     * The class is sealed, so every recovery method is a subclass in this package and module.
     * recoverKeyPair receives both lookup results, including failed ones, and may throw.
     */
    abstract val name: String

    /**
     * Execute key pair recovery
     * @param alias Key alias
     * @param privateKeyResult Private key recovery result
     * @param publicKeyResult Public key recovery result
     * @return Recovery result
     */
    @Throws(Exception::class)
    abstract fun recoverKeyPair(
        alias: String?,
        privateKeyResult: TGResult<PrivateKey>,
        publicKeyResult: TGResult<PublicKey>
    ): KeyPairRecoveryResult
}
