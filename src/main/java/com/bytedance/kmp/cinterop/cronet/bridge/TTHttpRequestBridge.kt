package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * An HTTP request of the network stack.
 */
abstract class TTHttpRequestBridge
