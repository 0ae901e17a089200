/*
 * Adapts a ReeKeyAgreement to EcdhKey: encryption, decryption and both key exports are forwarded
 * to that agreement object.
 */
package com.bytedance.android.sdk.bdticketguard.key

abstract class EncryptionEcdhKey(val keyAgreement: ReeKeyAgreement) : EcdhKey() {

    fun encrypt(msg: ByteArray): ByteArray {
        return keyAgreement.encrypt(msg)
    }

    fun decrypt(msg: ByteArray): ByteArray {
        return keyAgreement.decrypt(msg)
    }

    public override fun exportOriginalPublicKey(): String {
        return keyAgreement.getPublicKey()
    }

    /**
     * Exports the derived agreementKey bytes, whereas exportOriginalPublicKey returns the public
     * key string.
     */
    override fun exportKey(): ByteArray {
        return keyAgreement.agreementKey
    }
}
