package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * The multi-network state the network stack reports.
 */
class MultiNetStateBridge
