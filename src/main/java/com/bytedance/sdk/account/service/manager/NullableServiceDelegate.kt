/*
 * Property delegate that looks up an optional service on every read, yielding null when none is
 * registered.
 */
package com.bytedance.sdk.account.service.manager

import com.bytedance.news.common.service.manager.IService
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class NullableServiceDelegate<T : IService>(private val clazz: Class<T>) : ReadOnlyProperty<Any?, T?> {

    /**
     * Nothing is cached, so a service registered after the property was declared is still found.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return Services.getServiceOrNull(clazz)
    }
}
