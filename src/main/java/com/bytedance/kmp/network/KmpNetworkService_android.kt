/*
 * Looks up the network and raw WebSocket services from KmpServiceManager; either call throws a
 * NullPointerException when nothing is registered.
 */
package com.bytedance.kmp.network

import com.bytedance.kmp.network.websocket.IRawWsService
import com.bytedance.kmp.spi.KmpServiceManager

fun getKmpNetworkService(): IKmpNetworkService {
    return KmpServiceManager.get(IKmpNetworkService::class)!! as IKmpNetworkService
}

fun getRawWsService(): IRawWsService {
    return KmpServiceManager.get(IRawWsService::class)!! as IRawWsService
}
