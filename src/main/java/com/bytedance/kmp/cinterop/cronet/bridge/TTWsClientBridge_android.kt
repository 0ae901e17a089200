package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Android actual: every call constructs a new AndroidTTWsClientBridge, and none is shared.
 */
actual fun getTTWsClientBridge(): TTWsClientBridge {
    return AndroidTTWsClientBridge()
}
