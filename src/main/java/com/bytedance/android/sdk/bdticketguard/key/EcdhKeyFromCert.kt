/*
 * Passes the agreement to EncryptionEcdhKey and keeps the serial, with priority 3 and describe
 * returning EcdhKeyFromCert.
 */
package com.bytedance.android.sdk.bdticketguard.key

class EcdhKeyFromCert(
    delta: ReeKeyAgreement,
    override val serverCertSn: String?
) : EncryptionEcdhKey(delta) {

    override val priority = 3

    override fun describe(): String {
        return "EcdhKeyFromCert"
    }
}
