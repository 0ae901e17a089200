package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Android: every call constructs a new AndroidTTNetworkUtils instead of a shared one.
 */
fun getTTNetworkUtilsBridge(): TTNetworkUtilsBridge {
    return AndroidTTNetworkUtils()
}
