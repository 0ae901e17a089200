package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Android side of TTNQEBridge.
 */
class AndroidTTNQEBridge : TTNQEBridge()
