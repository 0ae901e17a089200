// Stand-in for the maker's service locator (com.bytedance.news.common.service.manager):
// returns the implementation registered for an interface, or null.
package com.bytedance.news.common.service.manager

import java.util.concurrent.ConcurrentHashMap

object ServiceManager {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return services[clazz] as T?
    }

    @JvmStatic
    fun <T : Any> registerService(clazz: Class<T>, implementation: T) {
        services[clazz] = implementation
    }

    @JvmStatic
    fun <T : Any> unregisterService(clazz: Class<T>, implementation: T) {
        services.remove(clazz, implementation)
    }
}
