/*
 * Reified top-level helpers that call ServiceManager directly with T's class, mirroring Services
 * for Kotlin callers.
 */
@file:JvmName("ServiceUtilKt")

package com.bytedance.sdk.account.service.manager

import com.bytedance.news.common.service.manager.IService
import com.bytedance.news.common.service.manager.ServiceManager

/**
 * A null lookup becomes ServiceNotFoundException.
 */
inline fun <reified T : IService> getService(): T =
    ServiceManager.getService(T::class.java) ?: throw ServiceNotFoundException(T::class.java)


inline fun <reified T : IService> getServiceOrNull(): T? =
    ServiceManager.getService(T::class.java)


/**
 * The key is the type argument at the call site, not the runtime class of service.
 */
inline fun <reified T : IService> registerService(service: T) {
    ServiceManager.registerService(T::class.java, service)
}
