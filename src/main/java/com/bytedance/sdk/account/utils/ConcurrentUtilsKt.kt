/*
 * Wraps an initializer in ThreadLocalLazy for use as a "by" property delegate.
 */
package com.bytedance.sdk.account.utils

import kotlin.properties.ReadOnlyProperty

fun <T> threadLocalLazy(initializer: () -> T): ReadOnlyProperty<Any?, T> =
    ThreadLocalLazy(initializer)
