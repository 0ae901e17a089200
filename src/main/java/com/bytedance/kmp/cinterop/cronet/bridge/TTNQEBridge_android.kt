/*
 * Returns a new AndroidTTNQEBridge on every call; nothing is cached or reused.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

fun getTTNQEBridge(): TTNQEBridge {
    return AndroidTTNQEBridge()
}
