package com.bytedance.trae.kmp.home.automation.ui

private data class VirtualIntervalWindow(val firstValue: Long, val itemCount: Int) {
    fun valueAt(index: Int): Long = firstValue + index
    /**
     * Values below firstValue map to 0, and the cap keeps the result a valid Int index.
     */
    fun indexOf(value: Long): Int = (value - firstValue).coerceIn(0L, 2147483646L).toInt()
    companion object {
        // Starts about half an Int range below value (never below minimum) and spans up to an Int range of values.
        fun around(value: Long, minimum: Long): VirtualIntervalWindow {
            val first = (value.coerceAtLeast(minimum) - 1073741823L).coerceAtLeast(minimum)
            // Capping before toInt keeps the count at or below Int.MAX_VALUE. For value 10 and
            // minimum 1, first is 1.
            val itemCount = (Long.MAX_VALUE - first).coerceAtMost(2147483646L).toInt() + 1
            return VirtualIntervalWindow(first, itemCount)
        }
    }
}
