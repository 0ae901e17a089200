/*
 * Pairs an optional value with its string form and a validity flag.
 */
package com.bytedance.sdk.account.utils

interface LazySerializable<T> {
    val data: T?

    val serialized: String

    val isValid: Boolean
}
