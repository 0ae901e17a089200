/*
 * Property delegate holding an injected provider; until one is assigned, each read builds a fresh
 * provider that returns the fixed default.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import kotlin.reflect.KProperty

// 委托类：用于外部依赖配置，不负责解析，只负责 Provider 注入
internal class ExternalSettingDelegate<T>(private val defaultValue: T) {

    @Volatile
    private var settingProvider: ISettingProvider<T>? = null

    // getter：返回内部持有的 provider，如果为空，则使用 defaultValue 生成一个 provider
    operator fun getValue(thisRef: Any?, property: KProperty<*>): ISettingProvider<T> {
        // That fallback provider keeps the base overrideDefault, so calling overrideDefault on it
        // throws.
        return settingProvider ?: DefaultSettingProvider { defaultValue }
    }

    // setter：接收外部 provider
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: ISettingProvider<T>) {
        settingProvider = value
    }
}
