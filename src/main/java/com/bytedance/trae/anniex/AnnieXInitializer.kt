package com.bytedance.trae.anniex

import com.bytedance.sdk.xbridge.cn.registry.core.XBridgeRegistry

/**
 * Sets up the hybrid (web/Lynx) page container: registers the app's own bridge methods, which its
 * pages call by name. The container's engines are not part of this build.
 */
object AnnieXInitializer {
    fun init() {
        XBridgeRegistry.registerMethod(GoToSoloConversationMethod())
        XBridgeRegistry.registerMethod(ViewCloseMethod())
    }
}
