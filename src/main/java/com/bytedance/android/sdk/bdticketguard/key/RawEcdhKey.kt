/*
 * Holds an ECDH key that is already exported as raw bytes, returned unchanged, with an origin
 * label shown by describe.
 */
package com.bytedance.android.sdk.bdticketguard.key

internal class RawEcdhKey(val key: ByteArray, override val serverCertSn: String?, val from: String) : EcdhKey() {
    override val priority: Int = 1

    override fun exportKey(): ByteArray {
        return key
    }

    override fun describe(): String {
        return "RawEcdhKey(from=$from)"
    }
}
