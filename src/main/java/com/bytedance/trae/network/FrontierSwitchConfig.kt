package com.bytedance.trae.network

/**
 * The long-connection (frontier) switch. The app has no frontier client in this build, so there is
 * no listener to register yet.
 */
object FrontierSwitchConfig {
    fun registerConfigListener() {
    }
}
