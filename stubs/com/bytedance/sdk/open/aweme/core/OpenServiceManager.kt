// Stand-in for the open SDK's service locator: returns the service registered for an interface (null when none is);
// the log service (android.util.Log) and the SDK's own authorisation services are there from the start.
package com.bytedance.sdk.open.aweme.core

import android.util.Log
import com.bytedance.sdk.open.aweme.core.service.OpenExternalAuthService
import com.bytedance.sdk.open.aweme.external_auth.impl.OpenExternalAuthServiceImpl
import com.bytedance.sdk.open.aweme.lynx_auth.api.SdkLynxAuthApi
import com.bytedance.sdk.open.aweme.lynx_auth.impl.SdkLynxAuthImpl
import java.util.concurrent.ConcurrentHashMap

interface OpenLogService {
    fun i(tag: String?, msg: String?)
}

class OpenServiceManager private constructor() {
    private val services = ConcurrentHashMap<Class<*>, Any>(mapOf(
        OpenLogService::class.java to object : OpenLogService {
            override fun i(tag: String?, msg: String?) {
                Log.i(tag, msg.orEmpty())
            }
        },
        OpenExternalAuthService::class.java to OpenExternalAuthServiceImpl(),
        SdkLynxAuthApi::class.java to SdkLynxAuthImpl(),
    ))

    fun <T> getService(clazz: Class<T>): T = clazz.cast(services[clazz])

    fun <T : Any> registerService(clazz: Class<T>, service: T) {
        services[clazz] = service
    }

    companion object {
        private val INSTANCE = OpenServiceManager()

        @JvmStatic
        fun getInst(): OpenServiceManager = INSTANCE
    }
}
