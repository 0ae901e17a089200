/*
 * Returns a device open identifier, but only on devices that match certain brand markers and only
 * off the main thread. Eligibility checks lowercase build fields first and then several system
 * properties. getInfo calls VivoIdTransfer.fetchOpenId with the request token and a
 * ReportRequestInvoker wrapping this module. A non-empty id becomes success; anything else becomes
 * a failure carrying the transfer's error code.
 */
package com.bytedance.badger.module

import android.content.Context
import android.os.Build
import android.os.Looper
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataString
import com.bytedance.badger.utils.SystemUtils
import com.bytedance.badger.utils.VivoIdTransfer
import java.util.Locale

internal class VivoIdProvider : FeatureGatedModule() {

    // Attempt device brand detection to decide eligibility.
    private fun isVivoLikeDevice(): Boolean {
        return try {
            val brand = (Build.BRAND ?: "").lowercase(Locale.ENGLISH)
            val manufacturer = (Build.MANUFACTURER ?: "").lowercase(Locale.ENGLISH)
            val product = (Build.PRODUCT ?: "").lowercase(Locale.ENGLISH)
            val display = (Build.DISPLAY ?: "").lowercase(Locale.ENGLISH)
            val fingerprint = (Build.FINGERPRINT ?: "").lowercase(Locale.ENGLISH)
            val combined = "$brand|$manufacturer|$product|$display|$fingerprint"
            // The five fields are joined with "|" so that one substring search covers them all; a
            // match returns true without reading system properties.
            if (combined.contains("vivo") || combined.contains("iqoo") || combined.contains("bbk")) {
                true
            } else {
                // System properties are read only when the build fields do not match, and missing
                // ones default to empty strings.
                val vos = (SystemUtils.getSystemProperty("ro.vivo.os.build.display.id", "") + "|" +
                        SystemUtils.getSystemProperty("ro.vivo.product.version", "") + "|" +
                        SystemUtils.getSystemProperty("ro.vivo.os.name", "") + "|" +
                        SystemUtils.getSystemProperty("ro.vivo.os.version", "")).lowercase(Locale.ENGLISH)
                vos.contains("vivo") || vos.contains("iqoo") || vos.contains("funtouch") || vos.contains("originos") || combined.contains("funtouch") || combined.contains("originos")
            }
        } catch (t: Throwable) {
            // Any throwable while reading fields or properties counts as not eligible.
            false
        }
    }

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        if (!isVivoLikeDevice()) {
            return BadgerResult.Failure(-999, "not support")
        }
        BadgerLog.info("vivo#", "start execute vivo id...")
        // This check comes after the brand check, so unsupported devices get -999 even when called
        // on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return BadgerResult.Failure(-1000, "cannot be called on the main thread.")
        }
        val result = VivoIdTransfer.fetchOpenId(context, requestData.token, ReportRequestInvoker(this))
        val oaid = result.openId ?: ""
        return if (oaid.isNotEmpty()) {
            BadgerResult.Success(DataString(oaid))
        } else {
            // A missing error code becomes -1003 and a missing message becomes an empty string.
            val code = result.errorCode ?: -1003
            val msg = result.errorMessage ?: ""
            BadgerResult.Failure(code, msg)
        }
    }
}
