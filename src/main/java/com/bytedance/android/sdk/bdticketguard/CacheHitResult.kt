/*
 * Models the outcome of a signature cache lookup. A Hit carries the cached TEE, REE and HMAC
 * signatures, the time in seconds, and where they were found, while a Miss carries only a config
 * type and a reason.
 */
package com.bytedance.android.sdk.bdticketguard

sealed class CacheHitResult {
    abstract val teeSignBase64: String?
    abstract val reeSignBase64: String?
    abstract val hmacSignBase64: String?
    abstract val cacheHitType: CacheHitType
    abstract val cacheSignTypes: CacheSignType
    abstract val cacheConfigType: CacheConfigType

    data class Hit(
        val timestampSec: Long,
        override val teeSignBase64: String?,
        override val reeSignBase64: String?,
        override val hmacSignBase64: String?,
        override val cacheHitType: CacheHitType,
        override val cacheSignTypes: CacheSignType,
        override val cacheConfigType: CacheConfigType
    ) : CacheHitResult()

    data class Miss(
        override val cacheConfigType: CacheConfigType = CacheConfigType.NONE,
        val reason: String = ""
    ) : CacheHitResult() {
        /**
         * A Miss always reports null signatures and NONE hit and sign types, so callers can read
         * these fields without checking the subtype.
         */
        override val teeSignBase64: String? get() = null
        override val reeSignBase64: String? get() = null
        override val hmacSignBase64: String? get() = null
        override val cacheHitType: CacheHitType get() = CacheHitType.NONE
        override val cacheSignTypes: CacheSignType get() = CacheSignType.NONE
    }
}
