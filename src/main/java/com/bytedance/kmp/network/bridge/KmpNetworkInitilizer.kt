/*
 * Singleton entry point that passes the given bridge to KmpMergedNetworkManager.
 */
package com.bytedance.kmp.network.bridge

object KmpNetworkInitilizer {
    fun init(bridge: IKmpNetworkBridge){
        KmpMergedNetworkManager.setBridge(bridge)
    }
}
