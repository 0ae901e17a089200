package com.bytedance.badger.utils

import com.bytedance.badger.BadgerLog
import com.bytedance.bd_sec_tee.core.model.TeeResult
import kotlin.jvm.JvmStatic

internal object TeeUtils {

    @JvmStatic
    fun hmacSign(input: ByteArray, output: ByteArray): Boolean {
        // Returns false unless output is exactly 32 bytes and the derivation succeeds; the
        // signature is written into output in place.
        if (output.size != 32) return false
        return try {
            val tee = TeeHelper.getInstance(AppContextBridge.get())
            val result = tee.service.secretDerivationAndSign("badger_derivate", input)
            if (result.errorCode != 0 || result.result != TeeResult.ResultType.SECRET_DERIVE_SUCCESS) {
                BadgerLog.warn("TeeUtils", "hmacSign failed error=${result.errorCode},${result.errorMsg}")
                return false
            }
            val data = result.data as ByteArray
            // A result that is not a ByteArray, or is over 32 bytes, throws here and returns
            // false. A shorter result leaves the tail of output untouched.
            System.arraycopy(data, 0, output, 0, data.size)
            true
        } catch (e: Throwable) {
            BadgerLog.error("TeeUtils", "hmacSign failed", e)
            false
        }
    }
}
