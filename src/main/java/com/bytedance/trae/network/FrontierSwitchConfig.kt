package com.bytedance.trae.network

/**
 * The long-connection (frontier) switch. The app has no frontier client in this build, so there is
 * no listener to register yet; registering is remembered so it happens once.
 */
object FrontierSwitchConfig {
    @Volatile
    var registered: Boolean = false
        private set

    fun registerConfigListener() {
        registered = true
    }
}
