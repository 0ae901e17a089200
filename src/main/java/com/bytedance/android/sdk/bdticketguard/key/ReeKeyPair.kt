package com.bytedance.android.sdk.bdticketguard.key

internal class ReeKeyPair(val publicKey: String, val privateKey: String) {
    val deltaSignerVerifier = KeySignerVerifier(privateKey)

    /**
     * Verified when the public key derived from the private key matches the stored public key.
     */
    @Throws(Exception::class)
    fun verify(): Boolean {
        // Strings are compared exactly, so the stored key must use the same uncompressed encoding
        // and letter case as the derived one.
        return this.publicKey == deltaSignerVerifier.getPublicKeyUncompressed()
    }
}
