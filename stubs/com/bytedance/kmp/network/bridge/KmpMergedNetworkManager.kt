// Stand-in for the maker's shared-code network SDK: holds the platform bridge the shared code was initialised with.
package com.bytedance.kmp.network.bridge

object KmpMergedNetworkManager {
    @Volatile
    private var bridge: IKmpNetworkBridge? = null

    fun setBridge(bridge: IKmpNetworkBridge) {
        this.bridge = bridge
    }

    fun getBridge(): IKmpNetworkBridge? = bridge
}
