package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Receives the events of a websocket client bridge.
 */
interface WsBridgeListener
