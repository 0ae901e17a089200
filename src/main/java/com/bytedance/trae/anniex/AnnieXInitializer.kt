package com.bytedance.trae.anniex

/**
 * Sets up the hybrid (web/Lynx) page container. The container's engines are not part of this
 * build and the app registers no bridge handlers of its own, so there is nothing to set up yet.
 */
object AnnieXInitializer {
    @Volatile
    var initialized: Boolean = false
        private set

    fun init() {
        initialized = true
    }
}
