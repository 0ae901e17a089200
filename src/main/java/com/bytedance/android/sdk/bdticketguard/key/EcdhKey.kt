/*
 * Sealed base for ECDH keys; subclasses supply raw bytes, a cert serial, a priority and a
 * description, which toString reuses.
 */
package com.bytedance.android.sdk.bdticketguard.key

import android.util.Base64

sealed class EcdhKey {
    abstract fun exportKey(): ByteArray

    fun exportKeyBase64(): String {
        // Base64 without line breaks; any exception yields an empty string.
        return try {
            Base64.encodeToString(exportKey(), Base64.NO_WRAP)
        } catch (e: Exception) {
            ""
        }
    }

    abstract val serverCertSn: String?

    /**
     * 默认返回 null，子类可覆盖。
     */
    open fun exportOriginalPublicKey(): String? = null

    abstract val priority: Int

    override fun toString(): String = describe()

    abstract fun describe(): String
}
