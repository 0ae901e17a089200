/*
 * A companion object implements the interface itself, so callers can call ITTProtector.init()
 * directly.
 */
package com.bytedance.trae.apm.api

import com.ss.android.ugc.aweme.framework.services.ServiceManager

interface ITTProtector {

    fun init()

    companion object : ITTProtector {
        // The service is looked up only once, on first use; if none is found, init does nothing.
        private val impl: ITTProtector? by lazy {
            ServiceManager.get()
                .getService(ITTProtector::class.java)
        }

        override fun init() {
            impl?.init()
        }
    }

}
