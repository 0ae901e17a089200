/*
 * Keeps the latest sec_time record in memory and in SharedPreferences. It accepts a new record
 * only when the new server timestamp is later than the one held in memory. updateSecTime builds a
 * SecTimeStruct, stores it, reports a monitor event, and then passes the new and previous records
 * to each registered listener. getSecTimeStruct loads the stored JSON on its first call and
 * returns the in-memory copy after that. The two failure monitors read the held record through
 * getSecTimeStruct so they can report its wall-clock age, or -1 when there is none.
 */
package com.ss.android.token

import android.content.Context
import android.os.SystemClock
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitor
import com.bytedance.sdk.account.time.SystemInfoManager
import com.bytedance.sdk.account.utils.ActivityStack
import com.bytedance.sdk.account.utils.jsonObjectOf
import com.ss.android.account.TTAccountInit
import org.json.JSONObject

/**
 * sec_time 的时间管理方法，统一用本地单例对象管理
 */
object SecTimeManager {

    private const val TAG = "SecTimeManager"
    private const val SP_KEY = "bd_account_sec_time"
    private const val SP_KEY_TIME_STRUCT = "sec_time_struct"
    /**
     * The record in force, written by updateSecTime and by the first load in getSecTimeStruct.
     */
    @Volatile
    private var secTimeStruct: SecTimeStruct? = null
    /**
     * Set after the first SharedPreferences read, so later calls skip the disk even when that read
     * found nothing.
     */
    @Volatile
    private var isLoadedFromSp = false
    /**
     * Guarded by synchronizing on the list itself. Listeners run while this lock is held, so they
     * must not add or remove listeners from inside onSecTimeUpdated.
     */
    private val secTimeUpdateListeners = mutableListOf<SecTimeUpdateListener>()


    /**
     * current is the record just stored; last is the record it replaced, or null when none was in
     * memory.
     */
    interface SecTimeUpdateListener {
        fun onSecTimeUpdated(current: SecTimeStruct, last: SecTimeStruct?)
    }
    fun addSecTimeUpdateListener(listener: SecTimeUpdateListener) {
        synchronized(secTimeUpdateListeners) {
            secTimeUpdateListeners.add(listener)
        }
    }

    fun removeSecTimeUpdateListener(listener: SecTimeUpdateListener) {
        synchronized(secTimeUpdateListeners) {
            secTimeUpdateListeners.remove(listener)
        }
    }

    /**
     * Returns false and changes nothing when the record is rejected, and true once it is stored
     * and announced. The clock parameters default to the moment of the call.
     */
    fun updateSecTime(
        context: Context,
        path: String?,
        secTime: String,
        serverTimeMs: Long,
        elapsedRealTime: Long = SystemClock.elapsedRealtime(),
        systemTime: Long = System.currentTimeMillis(),
        logId: String? = null,
    ): Boolean {
        // 过滤掉时间回退的 sec_time
        val lastStruct = secTimeStruct
        val lastServerTime = lastStruct?.serverTime ?: 0
        // An equal timestamp also counts as receding. For example, with a held serverTime of 1000,
        // an incoming 1000 or 999 is dropped, while 1001 is taken. With no held record, any value
        // passes.
        if (lastStruct != null && serverTimeMs <= lastServerTime) {
            AccountLog.w(
                TAG,
                "updateSecTime aborted because server time recedes, " +
                        "serverTimeMs: $serverTimeMs, lastServerTime: $lastServerTime, " +
                        "elapsedRealTime: $elapsedRealTime, systemTime: $systemTime, secTime: $secTime"
            )
            return false
        }
        // The boot count is recorded so that isExpired can later tell whether elapsedRealtime is
        // still comparable.
        val curStruct = SecTimeStruct(
            secTime,
            serverTimeMs,
            systemTime,
            elapsedRealTime,
            SystemInfoManager.getSystemBootTimes(context),
            path,
            logId
        )
        // The JSON leaves out path and logId, so a record reloaded from disk has both as null.
        val spVal = curStruct.serializeToJson()
        // Memory is updated first; apply() writes to disk asynchronously.
        secTimeStruct = curStruct
        val sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)
        sp.edit().putString(SP_KEY_TIME_STRUCT, spVal).apply()
        AccountLog.i(
            TAG,
            "updateSecTime, serverTimeMs: $serverTimeMs, elapsedRealTime: $elapsedRealTime, " +
                    "systemTime: $systemTime, secTime: $secTime"
        )

        // The scene is always "interceptor" here, and a null path is reported as an empty string.
        monitorSecTsUpdate(secTimeStruct = curStruct, lastSecTimeStruct = lastStruct, scene = "interceptor", path = path ?: "")
        // Listeners are called on the caller's thread, in the order they were registered.
        synchronized(secTimeUpdateListeners) {
            for (l in secTimeUpdateListeners) {
                l.onSecTimeUpdated(curStruct, lastStruct)
            }
        }
        return true
    }

    fun getSecTimeStruct(context: Context): SecTimeStruct? {
        if (!isLoadedFromSp) {
            val sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)
            // A missing key or unparsable JSON leaves the record null.
            secTimeStruct = sp.getString(SP_KEY_TIME_STRUCT, null)?.let {
                SecTimeStruct.fromJson(it)
            }
            isLoadedFromSp = true
        }
        return secTimeStruct
    }

    fun monitorSecTsUpdate(
        secTimeStruct: SecTimeStruct,
        lastSecTimeStruct: SecTimeStruct?,
        scene: String,
        logid: String? = null,
        path: String = ""
    ) {
        // A missing previous record is reported as an empty sec_ts and zero timestamps.
        val curSecTs = secTimeStruct.secTime
        val curOriginTs = secTimeStruct.serverTime
        val curLocalTs = secTimeStruct.systemTime
        val curLocalRunTs = secTimeStruct.elapsedRealTimeMs
        val lastSecTs = lastSecTimeStruct?.secTime ?: ""
        val lastOriginTs = lastSecTimeStruct?.serverTime ?: 0L
        val lastLocalTs = lastSecTimeStruct?.systemTime ?: 0L
        val lastLocalRunTs = lastSecTimeStruct?.elapsedRealTimeMs ?: 0L
        AccountMonitor.onEvent("bd_ticket_guard_sec_ts_update", jsonObjectOf(
            "server_sec_ts" to curSecTs,
            "server_origin_ts" to curOriginTs,
            "local_ts" to curLocalTs,
            "local_system_run_ts" to curLocalRunTs,
            "last_server_sec_ts" to lastSecTs,
            "last_server_origin_ts" to lastOriginTs,
            "last_local_ts" to lastLocalTs,
            "last_local_system_run_ts" to lastLocalRunTs,
            "scene" to scene,
            "logid" to logid,
            "path" to path,
        ))
    }

    /**
     * 监控切时间请求失败
     */
    fun monitorSecTsRequestFail(host: String?, path: String?, errorCode: Int, errorMsg: String?, logId: String?) {
        val ctx = TTAccountInit.getApplicationContext()
        // Without an application context there is no record, so the age falls back to -1.
        val struct = ctx?.let { SecTimeManager.getSecTimeStruct(it) }
        val secTsAge = if (struct == null) {
            -1L
        } else {
            // This is a wall-clock age: a record saved at systemTime 10000 and checked at 70000
            // gives 60000. It can be negative if the device clock was moved back.
            System.currentTimeMillis() - struct.systemTime
        }
        val pairs = arrayOf<Pair<String, Any?>>(
            "host" to host,
            "path" to path,
            "logid" to logId,
            "error_code" to errorCode,
            "error_desc" to errorMsg,
            "sec_ts_age" to secTsAge,
            "is_in_foreground" to if (ActivityStack.isAppForeground()) 1 else 0,
        )
        // putOpt skips null values, so a null host, path, logid or error_desc is left out of the
        // event.
        val event = JSONObject()
        for (pair in pairs) {
            event.putOpt(pair.first, pair.second)
        }
        AccountMonitor.onEvent("bd_ticket_guard_sec_ts_request_fail", event)
    }

    /**
     * 监控无切时间请求
     */
    fun monitorSecTsNotFound(host: String?, path: String?, logId: String?) {
        // Same lookup and age rule as monitorSecTsRequestFail, without the error fields.
        val ctx = TTAccountInit.getApplicationContext()
        val struct = ctx?.let { SecTimeManager.getSecTimeStruct(it) }
        val secTsAge = if (struct == null) {
            -1L
        } else {
            System.currentTimeMillis() - struct.systemTime
        }
        val pairs = arrayOf<Pair<String, Any?>>(
            "host" to host,
            "path" to path,
            "logid" to logId,
            "sec_ts_age" to secTsAge,
            "is_in_foreground" to if (ActivityStack.isAppForeground()) 1 else 0,
        )
        val event = JSONObject()
        for (pair in pairs) {
            event.putOpt(pair.first, pair.second)
        }
        AccountMonitor.onEvent("bd_ticket_guard_sec_ts_not_found", event)
    }

}
