/*
 * Collects a snapshot of keyguard and memory state and exposes it as named key-value pairs. get()
 * reads both values at the moment it is called. toPairs flattens them into named fields, and
 * toStringPairs turns each value into text. The keyguard status is either a bitmask or a negative
 * code. The memory reader catches any throwable and falls back to zero sizes with an error text.
 */
package com.bytedance.android.sdk.bdticketguard.utils

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardInnerFrameWork
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.android.sdk.bdticketguard.summarize

/**
 * 额外业务信息
 */
data class TeeFailAdditionalInfo(
    val keyguardStatus: Int,
    val memInfo: MemInfo,
) {
    companion object {
        /**
         * 获取额外业务信息
         */
        fun get(): TeeFailAdditionalInfo =
            TeeFailAdditionalInfo(
                keyguardStatus = getKeyGuardStatus(),
                memInfo = getMemoryInfo(),
            )
    }

    /**
     * mem_free_percent multiplies availableRate by 100, and a null errorMsg becomes an empty
     * string, so every value in the array is non-null.
     */
    fun toPairs(): Array<Pair<String, Any>> =
        with(memInfo) {
            arrayOf(
                "key_guard_status" to keyguardStatus,
                "mem_total" to totalMiB,
                "mem_free" to availableMiB,
                "mem_free_percent" to availableRate * 100,
                "is_low_ram" to isLowMemory(),
                "mem_error" to (errorMsg ?: ""),
            )
        }

    fun toStringPairs(): Array<Pair<String, String>> = toPairs().map { it.first to it.second.toString() }.toTypedArray()
}

private const val TAG = "TeeFailAdditionalInfo"

/**
 * 返回位掩码:
 * - 1: 屏幕亮起(可交互)
 * - 2: keyguard 已锁定
 * - 4: keyguard 为安全锁(Pattern/Pin/Password 等)
 * 未开启监控返回 -2, 无法获取返回 -3
 */

internal fun getKeyGuardStatus(): Int {
    // The value -3 remains when the context or either system service is missing, or when any query
    // throws, because status is only changed after all three flags are read.
    var status = -3//"ERROR"
    if (!TicketGuardSettings.enableKeyGuardStatusMonitor()) {
        status = -2//"NO_MONITOR"
        return status
    }
    TicketGuardInnerFrameWork.getApplicationContext()?.let { applicationContext ->
        try {
            val ksm = applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            ksm?.let {
                val powerManager =
                    applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
                powerManager?.let {
                    val isScreenOn = powerManager.isInteractive
                    val isKeyguardLocked = ksm.isKeyguardLocked
                    val isKeyguardSecure = ksm.isKeyguardSecure

                    // Starting from 0 keeps a screen-off, unlocked, insecure device distinct from
                    // the negative codes. The bits then combine: screen on, locked and secure give
                    // 1|2|4 = 7, and screen off but locked gives 2.
                    status = 0
                    if (isScreenOn) {
                        status = 1//"SCREEN_ON"
                    }
                    if (isKeyguardLocked) {
                        status = status or 2//"KEYGUARD_LOCKED"
                    }
                    if (isKeyguardSecure) {
                        status = status or 4//"KEYGUARD_SECURE"
                    }
                }
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "getKeyGuardStatus error", e)
        }
    }
    return status
}

internal fun getMemoryInfo(): MemInfo {
    return try {
        TicketGuardInnerFrameWork.getApplicationContext()?.let {
            // This is a hard cast, so a wrong service type throws here and is caught below like
            // any other error.
            val mam = it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo().also { info -> mam.getMemoryInfo(info) }
            // Integer division truncates bytes to whole MiB, so 3,000,000,000 bytes gives 2861.
            val totalMem = memoryInfo.totalMem / (1024 * 1024)
            val availMem = memoryInfo.availMem / (1024 * 1024)
            val lowMemory: Boolean = memoryInfo.lowMemory
            MemInfo(
                totalMem = totalMem,
                availMem = availMem,
                lowMemory = lowMemory
            )
        } ?: MemInfo(
            totalMem = 0,
            availMem = 0,
            lowMemory = false,
            error = "context is null"
        )
    } catch (e: Throwable) {
        // Any throwable, including a failed cast or a service error, yields zero sizes and
        // lowMemory false, with the error set from e.summarize().
        MemInfo(
            totalMem = 0,
            availMem = 0,
            lowMemory = false,
            error = e.summarize()
        )
    }
}
