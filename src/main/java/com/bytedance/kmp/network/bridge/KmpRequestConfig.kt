package com.bytedance.kmp.network.bridge

/**
 * Per-request options of a KmpRequest.
 */
class KmpRequestConfig
