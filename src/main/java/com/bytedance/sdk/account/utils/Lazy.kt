/*
 * Uses Kotlin's default synchronized lazy, so concurrent first calls share one factory result.
 */
package com.bytedance.sdk.account.utils

/**
 * A value made on first [get] by the given factory, then kept.
 */
class Lazy<T>(private val factory: () -> T) {
    private val value by lazy(factory)

    fun get(): T = value
}
