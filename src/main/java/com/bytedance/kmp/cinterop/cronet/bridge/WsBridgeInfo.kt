package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Connection information a websocket client bridge is registered with.
 */
class WsBridgeInfo
