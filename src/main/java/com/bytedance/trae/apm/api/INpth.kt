/*
 * As in IApmTrace, the companion forwards to the registered implementation, so INpth.init(app)
 * does nothing when none had been registered by its first use.
 */
package com.bytedance.trae.apm.api

import android.app.Application
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/** Crash capture, set up once per process. */
interface INpth {

    fun init(application: Application)

    companion object : INpth {
        // Looked up once and cached, even when null; later registration is ignored.
        private val impl: INpth? by lazy {
            ServiceManager.get().getService(INpth::class.java)
        }

        override fun init(application: Application) {
            impl?.init(application)
        }
    }
}
