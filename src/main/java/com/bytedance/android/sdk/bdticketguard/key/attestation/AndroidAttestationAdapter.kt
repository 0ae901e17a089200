/*
 * Binds the base attestation adapter to the platform keystore by returning a loaded
 * AndroidKeyStore and an EC key pair generator from that provider, initialized with the caller's
 * spec.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import android.security.keystore.KeyGenParameterSpec
import java.security.KeyPairGenerator
import java.security.KeyStore

object AndroidAttestationAdapter : BaseAttestationAdapter() {
    override val name = "Android"

    override fun getAttestationKeyStore(): KeyStore {
        return KeyStore.getInstance("AndroidKeyStore").apply{
            load(null)
        }
    }

    override fun getKeyPairGenerator(keyGenSpec: KeyGenParameterSpec): KeyPairGenerator =
        KeyPairGenerator.getInstance("EC", "AndroidKeyStore").apply {
            initialize(keyGenSpec)
    }
}
