/*
 * Wraps an Int as a typed cache mode that is usually inlined to the bare Int.
 */
package com.bytedance.android.sdk.bdticketguard

@JvmInline
value class CacheConfigType(val value: Int) {
    companion object {
        val NONE = CacheConfigType(0)
        val MEM_ONLY = CacheConfigType(1)
        val PERSISTENT = CacheConfigType(2)
    }
}
