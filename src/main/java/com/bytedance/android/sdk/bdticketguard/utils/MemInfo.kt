/*
 * Memory snapshot whose sizes default to -1; availableRate divides available by total, so 512 of
 * 2048 MiB gives 0.25.
 */
package com.bytedance.android.sdk.bdticketguard.utils

data class MemInfo(
    val totalMiB: Long = -1,
    val availableMiB: Long = -1,
    val isLowMemory: Boolean = false,
    val errorMsg: String? = null,
) {
    val availableRate: Float
        get() = availableMiB.toFloat() / totalMiB
}
