package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Android: every call constructs a new AndroidTTWsClientBridge, and none is shared.
 */
fun getTTWsClientBridge(): TTWsClientBridge {
    return AndroidTTWsClientBridge()
}
