// Stands in for the maker's container kit service center: the services bound for a bid.
package com.bytedance.ies.bullet.service.base.impl

import java.util.concurrent.ConcurrentHashMap

class ServiceCenter {
    private val services = ConcurrentHashMap<Pair<String, Class<*>>, Any>()

    fun <T : Any> bind(bid: String, clazz: Class<T>, service: T) {
        services[bid to clazz] = service
    }

    fun <T : Any> get(bid: String, clazz: Class<T>): T? = services[bid to clazz]?.let(clazz::cast)

    companion object {
        private val center = ServiceCenter()

        @JvmStatic
        fun instance(): ServiceCenter = center
    }
}
