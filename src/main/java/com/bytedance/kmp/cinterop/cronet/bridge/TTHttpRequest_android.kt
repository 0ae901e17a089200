package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Android actual: every call constructs a new AndroidTTHttpRequest, and none is shared.
 */
actual fun getTTHttpRequest(): TTHttpRequestBridge {
    return AndroidTTHttpRequest()
}
