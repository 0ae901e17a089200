/*
 * Keeps one PhoneOneKeyPreloadStore per Application instance, synchronized so concurrent callers
 * share it.
 */
package com.bytedance.trae.login

import android.app.Application
import com.bytedance.trae.common.apphost.AppHost

/** The login module's shared pieces. */
object AccountUtils {
    private var preloadStore: PhoneOneKeyPreloadStore? = null
    private var preloadStoreOwner: Application? = null

    /** One store of the carrier's one-click number per app process, so a preload started early is reused. */
    @Synchronized
    fun getPhoneOneKeyPreloadStore(): PhoneOneKeyPreloadStore {
        val app = AppHost.application
        // Identity check: when AppHost reports a different Application instance than the stored
        // owner, a fresh store replaces the old one.
        if (preloadStoreOwner !== app || preloadStore == null) {
            preloadStoreOwner = app
            preloadStore = PhoneOneKeyPreloadStore(object : PhoneOneKeyPreloadStore.Loader {
                // Each load the store asks for goes through a new PhoneLogin.
                override fun load(callback: PhoneOneKeyPreloadStore.Callback) = PhoneLogin().loadOneKeyInfo(callback)
            })
        }
        return preloadStore!!
    }
}
