package com.bytedance.kmp.network

/**
 * Timing of one shared-code request.
 */
class KmpRequestMetrics
