package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * The network quality estimates of the network stack.
 */
abstract class TTNQEBridge
