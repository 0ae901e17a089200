/*
 * Reads two system settings, whether the clock syncs from the network and the boot count, and
 * caches them in volatile fields so repeated calls skip the settings provider. The auto-time value
 * is read again at most once per 30-minute window, measured from timestamps the caller passes in.
 * The boot count is kept for good once it has been read successfully. clearCache puts all three
 * fields back to their unread values.
 */
package com.bytedance.sdk.account.time

import android.content.Context
import android.provider.Settings

import com.bytedance.sdk.account.log.AccountLog

object SystemInfoManager {

    private const val GET_SYSTEM_AUTO_TIME_MIN_INTERVAL_MS: Long = 30 * 60 * 1000 //30 分钟
    @Volatile
    private var lastGetSystemAutoTimeMillis: Long = 0 //0表示尚未发出过探测请求

    @Volatile
    private var cachedSystemAutoTimeSetting: Boolean = false
    @Volatile
    private var cachedSystemBootTimes: Int = -1

    fun isSystemTimeSyncWithNetwork(context: Context, currentSystemTimeMillis: Long): Boolean {
        // A cached value is returned only when a previous read exists and the new time is later by
        // at most 30 minutes (1,800,000 ms). For example, a last read at 1,000,000 and a current
        // time of 2,500,000 is 1,500,000 later, so the cached value is returned. An equal or
        // earlier timestamp forces a fresh read.
        if (lastGetSystemAutoTimeMillis > 0 && currentSystemTimeMillis > lastGetSystemAutoTimeMillis
            && (currentSystemTimeMillis - lastGetSystemAutoTimeMillis) <= GET_SYSTEM_AUTO_TIME_MIN_INTERVAL_MS) {
            return cachedSystemAutoTimeSetting
        }

        var autoTime = false
        try {
            autoTime = Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME) == 1
        } catch (t: Throwable) {
            AccountLog.e("SystemInfoManager", "isSystemTimeSyncWithNetwork throws exception", t)
        }

        // A failed read still records the time and caches false, so no new read happens until the
        // window passes.
        lastGetSystemAutoTimeMillis = currentSystemTimeMillis
        cachedSystemAutoTimeSetting = autoTime
        return autoTime
    }


    /**
     * @return 返回系统启动次数，如果因为意外原因未能获取到，则返回 -1
     */
    fun getSystemBootTimes(context: Context): Int {
        // Only a non-negative count counts as cached; after a failure the field stays -1, so the
        // next call tries again.
        if (cachedSystemBootTimes >= 0) {
            return cachedSystemBootTimes
        }

        try {
            cachedSystemBootTimes = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
            return cachedSystemBootTimes
        } catch (t: Throwable) {
            AccountLog.e("SystemInfoManager", "getSystemBootTimes throws exception", t);
        }

        return -1
    }


    fun clearCache() {
        lastGetSystemAutoTimeMillis = 0
        cachedSystemAutoTimeSetting = false
        cachedSystemBootTimes = -1
    }

}
