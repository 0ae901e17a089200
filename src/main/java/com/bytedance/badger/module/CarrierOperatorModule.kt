/*
 * Classifies the SIM's carrier into a bit flag. It first checks that the SIM is ready, then reads
 * the operator code through a Helios hook wrapper and maps known codes to one of three carrier
 * names. That name becomes an unsigned value wrapped in a success result. Exceptions inside are
 * caught and lower the answer to a fallback text, so every path shown ends in Success.
 */
package com.bytedance.badger.module

import android.content.Context
import android.telephony.TelephonyManager
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.toBadgerData
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.helios.statichook.api.Result

internal class CarrierOperatorModule : FeatureGatedModule() {

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        var carrier: String? = "others operator"
        val isSimReady = try {
            val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            tm?.simState == TelephonyManager.SIM_STATE_READY
        } catch (e: Exception) {
            false
        }

        // A SIM that is absent, locked or otherwise not ready gives "sim card not ready", which
        // the final mapping turns into 0.
        if (!isSimReady) {
            carrier = "sim card not ready"
        } else {
            val operator = try {
                val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                if (tm != null) {
                    tm.readSimOperator()
                } else {
                    ""
                }
            } catch (e: Throwable) {
                ""
            }
            try {
                // Two-step mapping. For example, "46001" gives China_Unicom. An empty or unlisted
                // operator code gives "" here, and the next when renames it to "unknown operator".
                val tempCarrier = when (operator) {
                    "46003", "46005", "46011" -> "China_Telecom"
                    "46000", "46002", "46004", "46007", "46008" -> "China_Mobile"
                    "46001", "46006", "46009" -> "China_Unicom"
                    else -> ""
                }
                carrier = when (tempCarrier) {
                    "others operator" -> "others operator"
                    "" -> "unknown operator"
                    "China_Mobile", "China_Unicom", "China_Telecom" -> tempCarrier
                    else -> ""
                }
            } catch (e: Exception) {
                carrier = ""
            }
        }

        // Bit layout: China_Mobile 1, China_Unicom 2, China_Telecom 4, unknown operator 128. A SIM
        // that isn't ready, or any other text, yields 0. For example, an unlisted code such as
        // "31026" ends as 128.
        val attribute = when (carrier) {
            "unknown operator" -> 0b10000000UL
            "China_Mobile" -> 0b1UL
            "China_Unicom" -> 0b10UL
            "China_Telecom" -> 0b100UL
            else -> 0UL
        }
        return BadgerResult.Success(attribute.toBadgerData())
    }

    // reads the SIM operator through the Helios API hook
    private fun TelephonyManager.readSimOperator(): String {
        // Gives the hook the chance to intercept the call. If preInvoke intercepts, its
        // returnValue replaces the real getSimOperator, and postInvoke is told with false that the
        // call was not made. Otherwise the real value is read and passed to postInvoke with true.
        // A non-String returnValue throws ClassCastException, which getInfo catches and treats as
        // an empty operator.
        val hook = HeliosApiHook()
        val args = arrayOf<Any?>()
        val extraInfo = ExtraInfo(false, "()Ljava/lang/String;")
        val result: Result = hook.preInvoke(102021, "android/telephony/TelephonyManager", "getSimOperator", this, args,
                "java.lang.String", extraInfo)
        if (result.isIntercept) {
            hook.postInvoke(102021, "android/telephony/TelephonyManager", "getSimOperator", this, args, null, extraInfo,
                    false)
            return result.returnValue as String
        }
        val simOperator = this.simOperator
        hook.postInvoke(102021, "android/telephony/TelephonyManager", "getSimOperator", this, args, simOperator, extraInfo,
                true)
        return simOperator
    }
}
