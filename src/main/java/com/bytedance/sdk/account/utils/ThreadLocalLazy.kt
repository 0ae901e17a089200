/*
 * Property delegate that gives each thread its own value: a thread's first read calls provider and
 * keeps the result, and a null result throws NullPointerException.
 */
package com.bytedance.sdk.account.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class ThreadLocalLazy<T>(
    val provider: () -> T
) : ReadOnlyProperty<Any?, T> {

    private val threadLocal = object : ThreadLocal<T?>() {
        override fun initialValue(): T? {
            return provider()
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return threadLocal.get() ?: throw NullPointerException()
    }
}
