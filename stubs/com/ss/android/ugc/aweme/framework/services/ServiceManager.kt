// Stand-in for the maker's service locator (com.ss.android.ugc.aweme.framework.services):
// returns the implementation registered for an interface, or null.
package com.ss.android.ugc.aweme.framework.services

import java.util.concurrent.ConcurrentHashMap

class ServiceManager private constructor() {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T> getService(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return services[clazz] as T?
    }

    fun <T : Any> registerService(clazz: Class<T>, implementation: T) {
        services[clazz] = implementation
    }

    companion object {
        private val INSTANCE = ServiceManager()

        @JvmStatic
        fun get(): ServiceManager = INSTANCE
    }
}
