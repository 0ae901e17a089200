/*
 * Read-only property delegate that resolves a required service through Services on each access.
 */
package com.bytedance.sdk.account.service.manager

import com.bytedance.news.common.service.manager.IService
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ServiceDelegate<T : IService>(private val clazz: Class<T>) : ReadOnlyProperty<Any?, T> {

    /**
     * Reading the property throws ServiceNotFoundException when nothing is registered for clazz.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        Services.getService(clazz)
}
