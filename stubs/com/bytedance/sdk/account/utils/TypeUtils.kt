// Stand-in for the account (passport) SDK's number parsing: a number from text, or the default.
package com.bytedance.sdk.account.utils

object TypeUtils {
    @JvmStatic
    fun parseLong(text: String?, default: Long): Long = text?.trim()?.toLongOrNull() ?: default
}
