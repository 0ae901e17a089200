package com.bytedance.kmp.network.bridge

/**
 * Builds a new KmpRequest starting from an existing one.
 */
class RequestBuilder(private val request: KmpRequest)
