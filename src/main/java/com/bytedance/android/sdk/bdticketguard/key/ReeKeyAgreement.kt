/*
 * Wraps an untyped handle that must be a Delta. Each member casts it and forwards the call, so any
 * other object throws ClassCastException on first use.
 */
package com.bytedance.android.sdk.bdticketguard.key

import net.bytedance.zdplib.Delta

class ReeKeyAgreement(val delta: Any) {
    @Throws(Exception::class)
    fun encrypt(msg: ByteArray): ByteArray {
        return (delta as Delta).Encrypt(msg)
    }

    @Throws(Exception::class)
    fun decrypt(msg: ByteArray): ByteArray {
        return (delta as Delta).Decrypt(msg)
    }

    fun getPublicKey(): String {
        return (delta as Delta).GetPublicKey()
    }

    val agreementKey: ByteArray
        get() = (delta as Delta).loadAesKey()
}
