/*
 * Entry point over ServiceManager: lookups either throw ServiceNotFoundException or return null,
 * and implementations are registered and unregistered per service class.
 */
package com.bytedance.sdk.account.service.manager

import com.bytedance.news.common.service.manager.IService
import com.bytedance.news.common.service.manager.ServiceManager

object Services {

    /**
     * Use this when absence is an error rather than an expected case.
     */
    @JvmStatic
    fun <T : IService> getService(clazz: Class<T>): T {
        return ServiceManager.getService(clazz) ?: throw ServiceNotFoundException(clazz)
    }

    @JvmStatic
    fun <T : IService> getServiceOrNull(clazz: Class<T>): T? {
        return ServiceManager.getService(clazz)
    }

    @JvmStatic
    fun <T : IService> registerService(clazz: Class<T>, implementation: T) {
        ServiceManager.registerService(clazz, implementation)
    }

    fun <T : IService> unregisterService(clazz: Class<T>, implementation: T) {
        ServiceManager.unregisterService(clazz, implementation)
    }
}
