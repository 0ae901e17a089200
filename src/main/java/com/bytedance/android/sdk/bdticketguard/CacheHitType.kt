/*
 * Tags where a cache hit came from as an Int (NONE, MEMORY or SP), and toString prints only the
 * bare number.
 */
package com.bytedance.android.sdk.bdticketguard

@JvmInline
value class CacheHitType(val value: Int) {
    companion object {
        val NONE = CacheHitType(0)
        val MEMORY = CacheHitType(1)
        val SP = CacheHitType(2)
    }

    override fun toString(): String = value.toString()
}
