package com.bytedance.trae.login

/** The login module's shared pieces. */
object AccountUtils {
    /** One store of the carrier's one-click number for the whole app, so a preload started early is reused. */
    private val preloadStore by lazy {
        PhoneOneKeyPreloadStore(object : PhoneOneKeyPreloadStore.Loader {
            override fun load(callback: PhoneOneKeyPreloadStore.Callback) = PhoneLogin().loadOneKeyInfo(callback)
        })
    }

    fun getPhoneOneKeyPreloadStore(): PhoneOneKeyPreloadStore = preloadStore
}
