/*
 * Chooses the attestation adapter that the key code uses, and compares dotted version strings. A
 * non-empty override setting wins and is resolved by name alone, skipping the enable flags and the
 * isApplicable checks. Otherwise HuaweiAttestationAdapter is taken when its flag is on and it is
 * applicable, then HonorAttestationAdapter on the same terms, and AndroidAttestationAdapter in
 * every other case. getAttestationAdapter calls init on that choice and returns
 * AndroidAttestationAdapter instead when init reports false.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import kotlin.math.max

object AttestationBrandUtils {

    private const val TAG = "AttestationBrandUtils"

    private val adapters: List<BaseAttestationAdapter> by lazy {
        listOf(AndroidAttestationAdapter, HuaweiAttestationAdapter, HonorAttestationAdapter)
    }

    /**
     * Built from adapters on first use; associateBy keeps the last adapter if two share a name,
     * and lookups match the name exactly, case included.
     */
    private val adapterNameMap: Map<String, BaseAttestationAdapter> by lazy { adapters.associateBy { it.name } }

    fun isValidAdapter(adapterName: String?): Boolean =
        adapterName != null && adapterNameMap.containsKey(adapterName)

    /**
     * Never returns null: a null, empty or unregistered name all resolve to
     * AndroidAttestationAdapter, so use isValidAdapter to tell a real match from the fallback.
     */
    fun getAdapterByName(name: String?): BaseAttestationAdapter {
        if (name.isNullOrEmpty()) {
            return AndroidAttestationAdapter
        }
        return adapterNameMap[name] ?: AndroidAttestationAdapter
    }

    private fun getAttestationAdapterInner(): BaseAttestationAdapter {
        // Settings are read through function calls on each selection, so a changed setting takes
        // effect on the next call.
        val override = TicketGuardSettings.attestationAdapterOverride.invoke()
        if (override.isNotEmpty()) {
            TGLog.i(TAG, "getAttestationAdapterInner, override: $override")
            return getAdapterByName(override)
        }
        val enableHuaweiAdapter = TicketGuardSettings.enableHuaweiAttestationAdapter.invoke()
        val enableHonorAdapter = TicketGuardSettings.enableHonorAttestationAdapter.invoke()
        val adapter: BaseAttestationAdapter = when {
            // isApplicable is only called when the matching flag is on, because && short-circuits.
            enableHuaweiAdapter && HuaweiAttestationAdapter.isApplicable() -> {
                HuaweiAttestationAdapter
            }
            else -> {
                // The selection is only logged when the Huawei adapter is not used
                val fallbackAdapter: BaseAttestationAdapter =
                    if (enableHonorAdapter && HonorAttestationAdapter.isApplicable()) {
                        HonorAttestationAdapter
                    } else {
                        AndroidAttestationAdapter
                    }
                TGLog.i(
                    TAG,
                    "getAttestationAdapterInner, adapter: ${fallbackAdapter.name}, " +
                        "enableHuaweiAdapter: $enableHuaweiAdapter, enableHonorAdapter: $enableHonorAdapter"
                )
                fallbackAdapter
            }
        }
        return adapter
    }

    fun getAttestationAdapter(): BaseAttestationAdapter {
        val adapter = getAttestationAdapterInner()
        val initResult = adapter.init()
        TGLog.i(
            TAG,
            "init adapter, adapter: ${adapter.name}, initResult: $initResult"
        )
        return if (initResult) adapter else AndroidAttestationAdapter
    }

    /**
     * Compares segment by segment as integers, padding the shorter version with zeros and reading
     * non-numeric segments as 0; e.g. "1.10" vs "1.9" gives 1 because 10 > 9, and "2.0" vs "2"
     * gives 0.
     */
    fun compareVersionName(versionName: String, targetVersionName: String): Int {
        return try {
            val version = versionName.split(".")
            val target = targetVersionName.split(".")
            val size = max(version.size, target.size)
            for (i in 0 until size) {
                val versionBit = if (i < version.size) version[i].toIntOrNull() ?: 0 else 0
                val targetBit = if (i < target.size) target[i].toIntOrNull() ?: 0 else 0
                if (versionBit > targetBit) {
                    return 1
                } else if (versionBit < targetBit) {
                    return -1
                }
            }
            0
        } catch (e: Exception) {
            TGLog.e(TAG, "compareVersionName failed", e)
            // Integer.MIN_VALUE signals a failed comparison, outside the usual -1, 0 and 1.
            Integer.MIN_VALUE
        }
    }
}
