package com.bytedance.android.sdk.bdticketguard.setting

/**
 * 通用包装：用于将已有的 `() -> T` lambda 适配为 [ISettingProvider]。
 */
internal class SettingProvider<T>(private val getter: () -> T) : ISettingProvider<T>() {
    /**
     * getter runs on every call; nothing is cached here.
     */
    override fun get(): T = getter()
}
