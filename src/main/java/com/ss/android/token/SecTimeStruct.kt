/*
 * Holds one sec_time record together with the device clocks and boot count taken when it was
 * saved. It judges whether the record has aged past a limit, and converts it to and from the JSON
 * string that SecTimeManager stores. path and logId are never written to JSON.
 */
package com.ss.android.token

import android.content.Context
import android.os.SystemClock
import com.bytedance.sdk.account.time.SystemInfoManager
import org.json.JSONObject

/**
 * {sec_ts, server_ts, local_ts, local_run_ts, reboot_times}
 */
data class SecTimeStruct(
    // 从服务端下发的 sec_ts
    val secTime: String,
    // 服务端返回 sec_time 时的时间戳，即 server_ts
    val serverTime: Long,
    // 保存切时间时的真实世界时间，即 local_ts
    val systemTime: Long,
    // 保存切时间时的系统开机时间，即 local_run_ts
    val elapsedRealTimeMs: Long,
    // 重启次数，用于判断手机是否从上次保存 sec_ts 后到现在的时间是否出现过重启
    val rebootTimes: Int,
    // 调试字段，记录切时间是由哪个接口完成的
    @Transient val path: String? = null,
    // 调试字段，记录切时间时的 logid
    @Transient val logId: String? = null,
) {

    /**
     * The time since boot is used only when the boot count is unchanged and elapsedRealtime has
     * moved forward. For example, saved at 5000 and now 65000 with an expireTime of 50000 gives
     * 60000 > 50000, so the record is expired. Otherwise the wall clock decides, and a negative
     * difference, meaning the clock was set back, also counts as expired.
     */
    fun isExpired(context: Context, expireTime: Long): Boolean {
        val curElapseTime = SystemClock.elapsedRealtime()
        val curSystem = System.currentTimeMillis()
        val curBootTimes: Int = SystemInfoManager.getSystemBootTimes(context)
        return if (rebootTimes == curBootTimes && curElapseTime > elapsedRealTimeMs) {
            curElapseTime - elapsedRealTimeMs > expireTime
        } else {
            val diff = curSystem - systemTime
            diff > expireTime || diff < 0
        }
    }

    fun serializeToJson(): String {
        val pairs = arrayOf<Pair<String, Any?>>(
            "secTime" to secTime,
            "serverTime" to serverTime,
            "systemTime" to systemTime,
            "elapsedRealTimeMs" to elapsedRealTimeMs,
            "rebootTimes" to rebootTimes
        )
        val jsonObject = JSONObject()
        for (pair in pairs) {
            jsonObject.putOpt(pair.first, pair.second)
        }
        return jsonObject.toString()
    }

    companion object {
        /**
         * Returns null only when the string is not a JSON object. Missing fields become "" or 0,
         * and path and logId stay null.
         */
        fun fromJson(json: String): SecTimeStruct? {
            val r: JSONObject
            try {
                r = JSONObject(json)
            } catch (_: Exception) {
                return null
            }
            val secTime = r.optString("secTime", "")
            val serverTime = r.optLong("serverTime", 0)
            val systemTime = r.optLong("systemTime", 0)
            val elapsedRealTimeMs = r.optLong("elapsedRealTimeMs", 0)
            val rebootTimes = r.optInt("rebootTimes", 0)
            return SecTimeStruct(secTime, serverTime, systemTime, elapsedRealTimeMs, rebootTimes)
        }
    }
}
