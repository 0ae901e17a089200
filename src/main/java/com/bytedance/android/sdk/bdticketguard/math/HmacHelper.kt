/*
 * Computes HMAC-SHA256 over raw bytes or UTF-8 strings, with the string overload converting and
 * delegating to the byte version. Each thread keeps its own Mac in a ThreadLocal context, which is
 * re-initialised only when the key differs from the last key used on that thread.
 */
package com.bytedance.android.sdk.bdticketguard.math

import android.util.Log

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HmacHelper {
    private const val TAG = "HmacHelper"
    private const val HMAC_ALGORITHM = "HmacSHA256"

    private val macThreadLocal: ThreadLocal<Mac> = object : ThreadLocal<Mac>() {
        override fun initialValue(): Mac {
            try {
                return Mac.getInstance(HMAC_ALGORITHM)
            } catch (e: Exception) {
                Log.e(TAG, "error in Mac.getInstance", e)
                throw RuntimeException(e)
            }
        }
    }

    fun hmacSha256(key: String, data: String): ByteArray {
        return hmacSha256(key.toByteArray(Charsets.UTF_8), data.toByteArray(Charsets.UTF_8))
    }

    fun byteArrayToHex(byteArray: ByteArray): String {
        // Each byte is formatted as two lowercase hex digits, so bytes 0x0A and 0xFF give "0aff".
        return byteArray.joinToString("") { byte -> "%02x".format(byte) }
    }

    private class HmacContext {
        val mac: Mac = Mac.getInstance(HMAC_ALGORITHM)
        var currentKey: SecretKeySpec? = null
    }

    private val hmacContext: ThreadLocal<HmacContext> = object : ThreadLocal<HmacContext>() {
        override fun initialValue(): HmacContext {
            // If Mac.getInstance fails, the failure surfaces as a RuntimeException on that
            // thread's first get().
            try {
                return HmacContext()
            } catch (e: Exception) {
                Log.e(TAG, "error in Mac.getInstance", e)
                throw RuntimeException(e)
            }
        }
    }

    fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray {
        // An empty key is rejected here with IllegalStateException before any SecretKeySpec is
        // built.
        if (key.isEmpty()) {
            error("HMAC key cannot be empty")
        }
        val ctx = hmacContext.get() ?: throw RuntimeException("hmacContext is null, Mac probably failed to init")
        val spec = SecretKeySpec(key, HMAC_ALGORITHM)
        // Re-initialise the per-thread Mac only when the key changes
        if (ctx.currentKey == null || ctx.currentKey != spec) {
            ctx.mac.init(spec)
            ctx.currentKey = spec
        }

        // doFinal resets the Mac, so the next call on this thread can reuse it with the same key.
        return ctx.mac.doFinal(data)
    }
}
