// Stand-in for the maker's shared-code service locator: returns the service put for an interface, or null.
package com.bytedance.kmp.spi

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object KmpServiceManager {
    private val services = ConcurrentHashMap<KClass<*>, IKmpService>()

    fun put(clazz: KClass<*>, service: IKmpService) {
        services[clazz] = service
    }

    fun get(clazz: KClass<*>): IKmpService? = services[clazz]
}
