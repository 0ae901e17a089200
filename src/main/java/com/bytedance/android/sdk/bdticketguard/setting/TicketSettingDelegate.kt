package com.bytedance.android.sdk.bdticketguard.setting

import kotlin.reflect.KProperty

/**
 * 把一个 [BaseJsonSettingProvider] 暴露为属性委托。
 */
internal class TicketSettingDelegate<T>(private val provider: BaseJsonSettingProvider<T>) {
    /**
     * 返回 provider 本身而非 `provider.get()` 的结果。
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): ISettingProvider<T> =
        provider

    /**
     * 覆写 provider 的默认值。
     */
    fun overrideDefault(defaultValue: T) = provider.overrideDefault(defaultValue)
}
