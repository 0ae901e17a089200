/*
 * Returns a new AndroidTTHttpRequest on every call, so no instance is shared.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

fun getTTHttpRequest(): TTHttpRequestBridge {
    return AndroidTTHttpRequest()
}
