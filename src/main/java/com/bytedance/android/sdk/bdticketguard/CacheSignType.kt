/*
 * Bit set of signature kinds, with TEE, REE and HMAC on separate bits so they combine by OR.
 */
package com.bytedance.android.sdk.bdticketguard

@JvmInline
value class CacheSignType(val value: Int) {
    companion object {
        val NONE = CacheSignType(0)
        val TEE = CacheSignType(1)
        val REE = CacheSignType(2)
        val HMAC = CacheSignType(4)
        /**
         * ANY is 1 or 2 or 4, which gives 7.
         */
        val ANY = TEE + REE + HMAC
    }

    operator fun plus(other: CacheSignType): CacheSignType = CacheSignType(value or other.value)
    /**
     * True if any bit overlaps, so has(ANY) is true for every non-empty set.
     */
    fun has(other: CacheSignType): Boolean = (value and other.value) != 0
    fun hasAny(): Boolean = value != 0

    override fun toString(): String = value.toString()
}
