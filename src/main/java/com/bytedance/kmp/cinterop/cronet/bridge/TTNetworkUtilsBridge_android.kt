package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Android actual: every call constructs a new AndroidTTNetworkUtils instead of a shared one.
 */
actual fun getTTNetworkUtilsBridge(): TTNetworkUtilsBridge {
    return AndroidTTNetworkUtils()
}
