/*
 * Passes the agreement to EncryptionEcdhKey and keeps the serial, with priority 2 and describe
 * returning EcdhKeyFromPub.
 */
package com.bytedance.android.sdk.bdticketguard.key

class EcdhKeyFromPub(
    delta: ReeKeyAgreement,
    override val serverCertSn: String?
) : EncryptionEcdhKey(delta) {

    override val priority = 2

    override fun describe(): String {
        return "EcdhKeyFromPub"
    }
}
