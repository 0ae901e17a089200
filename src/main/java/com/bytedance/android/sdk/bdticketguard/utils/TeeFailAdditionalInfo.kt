package com.bytedance.android.sdk.bdticketguard.utils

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
                keyguardStatus = keyGuardStatus,
                memInfo = memoryInfo,
            )
    }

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

    /**
     * Each value is converted with toString(), so true becomes "true" and 25.0 becomes "25.0".
     */
    fun toStringPairs(): Array<Pair<String, String>> = toPairs().map { it.first to it.second.toString() }.toTypedArray()
}
