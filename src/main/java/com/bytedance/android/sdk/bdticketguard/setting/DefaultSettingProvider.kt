/*
 * Wraps a getter lambda as a provider, evaluating it on every get.
 */
package com.bytedance.android.sdk.bdticketguard.setting

internal class DefaultSettingProvider<T>(private val getter: () -> T) : ISettingProvider<T>() {
    override fun get(): T {
        return getter()
    }
}
