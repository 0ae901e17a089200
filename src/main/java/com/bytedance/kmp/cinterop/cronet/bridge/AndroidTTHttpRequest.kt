package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Android side of TTHttpRequestBridge.
 */
class AndroidTTHttpRequest : TTHttpRequestBridge()
