/*
 * Callers use the companion, which forwards each call to the registered implementation. When no
 * implementation is found, the calls do nothing and permission reads as false.
 */
package com.bytedance.trae.push.api

import com.ss.android.ugc.aweme.framework.services.ServiceManager

/** Push messages and the system notification permission. */
interface IPushService {

    fun initAndStart()

    fun isNotificationPermissionGranted(): Boolean

    fun openSystemNotificationSetting()

    companion object : IPushService {
        // Looked up once and cached, even when null; later registration is ignored.
        private val impl: IPushService? by lazy {
            ServiceManager.get().getService(IPushService::class.java)
        }

        override fun initAndStart() {
            impl?.initAndStart()
        }

        // Returns false with no implementation, so callers treat a missing service as permission
        // denied.
        override fun isNotificationPermissionGranted(): Boolean = impl?.isNotificationPermissionGranted() ?: false

        override fun openSystemNotificationSetting() {
            impl?.openSystemNotificationSetting()
        }
    }
}
