/*
 * Declares a host pre-connect call and a suspending query for the multi-network state.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

abstract class TTNetworkUtilsBridge {
    abstract fun preConnect(host: String)
    abstract suspend fun getMultiNetState(): MultiNetStateBridge
}
