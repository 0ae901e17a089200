/*
 * Sealed base for setting providers; invoke lets callers write provider() instead of get().
 */
package com.bytedance.android.sdk.bdticketguard.setting

sealed class ISettingProvider<T> {

    abstract fun get(): T

    open fun overrideDefault(defaultValue: T) {
        throw UnsupportedOperationException("overrideDefault is not supported")
    }

    operator fun invoke(): T = get()
}
