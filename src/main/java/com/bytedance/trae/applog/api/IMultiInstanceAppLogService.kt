/*
 * Implementations hand back the app's own wrapper type, not the SDK's instance.
 */
package com.bytedance.trae.applog.api

/**
 * Creates analytics instances independent of the app's default one.
 */
interface IMultiInstanceAppLogService {
    fun createInstance(): IMultiInstanceAppLog
}
