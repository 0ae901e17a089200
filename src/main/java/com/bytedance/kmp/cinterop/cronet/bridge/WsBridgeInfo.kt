package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Connection information a websocket client bridge is registered with: the address it connects to.
 */
class WsBridgeInfo(val url: String)
