/*
 * init needs AppHost.init to have run first, since reading an unset lateinit application throws.
 * Pages can call the two methods by name only after this registration, and each call to init
 * registers fresh instances.
 */
package com.bytedance.trae.anniex

import com.bytedance.ies.bullet.core.BulletEnv
import com.bytedance.sdk.xbridge.cn.registry.core.XBridgeRegistry
import com.bytedance.trae.common.apphost.AppHost

/**
 * Sets up the hybrid (web/Lynx) page container: hands it the application and registers the app's
 * own bridge methods, which its pages call by name.
 */
object AnnieXInitializer {
    fun init() {
        BulletEnv.getInstance().application = AppHost.application
        XBridgeRegistry.registerMethod(GoToSoloConversationMethod())
        XBridgeRegistry.registerMethod(ViewCloseMethod())
    }
}
