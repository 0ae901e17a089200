/*
 * Collects device identity data for a feature-gated module. getInfo first builds a migration
 * record that compares stored identifiers with current ones. It then adds an OAID block when the
 * device vendor has a supported source. Earlier identifiers persist in the "bd_badger"
 * preferences, whose handle is cached in a volatile companion field shared by every instance.
 * Android ID reads go through a Helios-hooked wrapper, and each OAID lookup is timed and reported
 * before it returns.
 */
package com.bytedance.badger.module

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import com.bm.badgervi.OppoOaidSource
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataJson
import com.bytedance.badger.oaid.OaidAdapterHelper
import com.bytedance.badger.oaid.OaidInfo
import com.bytedance.badger.oaid.OaidReporter
import com.bytedance.badger.utils.TeeHelper
import com.bytedance.badger.utils.SystemUtils
import com.bytedance.bd_sec_tee.core.model.TeeResult
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import org.json.JSONObject

class DeviceIdModule : FeatureGatedModule() {
    private fun buildMigrateInfo(ctx: Context): JSONObject {
        val deviceTeeHelper = TeeHelper.getInstance(ctx)
        val tee = deviceTeeHelper.service
        val teeResult = tee.comparePublicKeyWithLocal("badger")
        // Migration counts only when the TEE call succeeds (error code 0) and reports that the
        // "badger" public key differs from the local one. A failed call is treated as no
        // migration.
        val migrate = (teeResult.errorCode == 0 &&
                teeResult.result == TeeResult.ResultType.PUB_COMPARE_NOT_EQUAL)
        val root = JSONObject()
        val migrateInfo = JSONObject()
        // Two threads may both see null and each store a handle. getSharedPreferences returns one
        // instance per name within a process, so both get the same object.
        val sp = sharedPreferences ?: ctx.applicationContext.getSharedPreferences("bd_badger", Context.MODE_PRIVATE)
            .apply {
                sharedPreferences = this
            }
        with(sp) {
            val androidId = getString("badger_android_id", "")
            val newAndroidId = try {
                getSecureString(ctx.contentResolver, "android_id")
            } catch (e: Exception) { null }
            // openudid_equal is written only when an Android ID was stored earlier; on a first run
            // the current value is just saved. If the read fails, newAndroidId is null, so the
            // comparison gives 0 and putString(null) removes the key, and the next call takes the
            // first-run branch again.
            if (!TextUtils.isEmpty(androidId)) {
                val equal = androidId!!.equals(newAndroidId)
                if (!equal) edit().putString("badger_android_id", newAndroidId).apply()
                migrateInfo.putOpt("openudid_equal", if (equal) 1 else 0)
            } else {
                edit().putString("badger_android_id", newAndroidId).apply()
            }
            val newDeviceId = BadgerCore.instance.deviceId
            val oldDeviceId = getString("device_id", "")
            // The stored device id is seeded only when empty and replaced only when migrate is
            // set. Example: stored "A", current "B", no migration, so the report has old A and new
            // B and storage keeps A.
            if (TextUtils.isEmpty(oldDeviceId)) edit().putString("device_id", newDeviceId).apply()
            migrateInfo.putOpt("device_id", newDeviceId)
            migrateInfo.putOpt("old_device_id", oldDeviceId)
            migrateInfo.putOpt("migrate", if (migrate) 1 else 0)
            root.putOpt("d_migrate", migrateInfo)
            if (migrate) edit().putString("device_id", newDeviceId).apply()
        }
        return root
    }

    private fun fetchOaidInfo(ctx: Context): OaidInfo? {
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        // A Huawei brand or manufacturer is checked first. Honor devices then split on EMUI, and
        // "honor hw" still uses the Huawei source. Anything other than these or Oppo returns null
        // with no timing or report.
        val channel = when {
            (!TextUtils.isEmpty(brand) && brand.lowercase().startsWith("huawei")) ||
            (!TextUtils.isEmpty(manufacturer) && manufacturer.lowercase().startsWith("huawei")) -> "huawei"
            SystemUtils.isHonor() && SystemUtils.isEmui() -> "honor hw"
            SystemUtils.isHonor() && !SystemUtils.isEmui() -> "honor"
            SystemUtils.isOppo() -> "oppo"
            else -> return null
        }
        val start = SystemClock.elapsedRealtime()
        val oaid = try {
            when (channel) {
                "huawei" -> OaidAdapterHelper.huaweiOaid(ctx)
                "honor" -> OaidAdapterHelper.honorOaid(ctx)
                "oppo" -> OppoOaidSource.fetchOaid(ctx)
                "honor hw" -> OaidAdapterHelper.huaweiOaid(ctx)
                else -> null
            }
        } catch (e: Throwable) {
            null
        }
        val costMs = (SystemClock.elapsedRealtime() - start).coerceAtLeast(0)
        // The source's own duration wins when positive; otherwise the elapsed time is used.
        // Example: a duration of 0 with 35 ms elapsed gives 35, which is also written back into
        // oaid.duration below.
        val metric = oaid?.duration?.takeIf { it > 0 } ?: costMs
        // The found flag is 1 only for a non-empty id other than the all-zero UUID. A null or
        // thrown lookup is still reported, with 0 and empty error and type.
        OaidReporter.reportOaidInfo(channel, if (!(oaid?.vendor ?: "").isNullOrEmpty() && oaid?.vendor != "00000000-0000-0000-0000-000000000000") 1 else 0, metric, if (oaid?.limit == true) 1 else 0, oaid?.error ?: "", oaid?.type ?: "")
        if (oaid != null && oaid.duration <= 0) oaid.duration = metric
        return oaid
    }

    // 经 Helios 钩子前后包装的 Settings.Secure.getString 调用，被拦截时返回钩子给出的值
    private fun getSecureString(resolver: ContentResolver, key: String): String? {
        val hv = HeliosApiHook()
        val args = arrayOf<Any?>(resolver, key)
        val info = ExtraInfo(false, "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;")
        val p = hv.preInvoke(102004, "android/provider/Settings\$Secure", "getString",
            Settings.Secure::class.java, args,
            "java.lang.String", info)
        // On interception the real Settings read is skipped and postInvoke gets a null result and
        // false. Otherwise postInvoke gets the real value and true.
        if (p.isIntercept) {
            hv.postInvoke(102004, "android/provider/Settings\$Secure", "getString",
                Settings.Secure::class.java, args, null,
                info, false)
            return p.returnValue as String?
        }
        val result = Settings.Secure.getString(resolver, key)
        hv.postInvoke(102004, "android/provider/Settings\$Secure", "getString",
            Settings.Secure::class.java, args,
            result,
            info, true)
        return result
    }

    override fun getInfo(context: Context, config: String, requestData: BadgerModuleBase.BadgerRequestData): BadgerResult {
        val root = buildMigrateInfo(context)
        try {
            // Exceptions from the OAID lookup or packing are swallowed, so the result is Success
            // with at least d_migrate. buildMigrateInfo runs outside this try.
            fetchOaidInfo(context)?.let { oaid ->
                val oo = JSONObject()
                oo.putOpt("id", oaid.vendor)
                oo.putOpt("is_track_limited", oaid.limit)
                oo.putOpt("take_ms", oaid.duration)
                oo.putOpt("type", oaid.type)
                root.putOpt("oaid", oo)
            }
        } catch (ignored: Exception) {}
        return BadgerResult.Success(DataJson(root))
    }

    private companion object {
        @Volatile
        var sharedPreferences: SharedPreferences? = null
    }
}
