// Stand-in for the account SDK's bus helpers: dotted version comparison.
package com.bytedance.sdk.account.bus.util

object AccountBusUtils {
    /** Compares dotted versions part by part as numbers ("3.10" > "3.9"); missing parts count as 0. */
    @JvmStatic
    fun compareVersion(version1: String, version2: String): Int {
        val a = version1.split('.')
        val b = version2.split('.')
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = (a.getOrNull(i)?.toIntOrNull() ?: 0) - (b.getOrNull(i)?.toIntOrNull() ?: 0)
            if (diff != 0) return diff
        }
        return 0
    }
}
