/*
 * Reified factories for the service delegates, so callers write "by service<T>()" instead of
 * passing a Class themselves.
 */
@file:JvmName("ServiceDelegateKt")

package com.bytedance.sdk.account.service.manager

import com.bytedance.news.common.service.manager.IService
import kotlin.properties.ReadOnlyProperty

/**
 * Use this form when the service may be absent and null is acceptable.
 */
inline fun <reified T : IService> serviceNullable(): ReadOnlyProperty<Any?, T?> {
    return NullableServiceDelegate(T::class.java)
}

inline fun <reified T : IService> service(): ReadOnlyProperty<Any?, T> {
    return ServiceDelegate(T::class.java)
}
