/*
 * Wraps a string so that printing it masks the middle and keeps at most 8 characters at each end.
 * The checks read the raw value.
 */
package com.bytedance.sdk.account.utils

/**
 * 敏感字符串，进行一些部分隐藏处理，方便打印日志
 * 不可为null
 */
@JvmInline
value class SensitiveString(val value: String) {
    override fun toString(): String {
        return value.toMaskedString(8)
    }

    fun isEmpty() = value.isEmpty()

    fun isNotEmpty() = value.isNotEmpty()

    fun isBlank() = value.isBlank()

    fun length() = value.length
}
