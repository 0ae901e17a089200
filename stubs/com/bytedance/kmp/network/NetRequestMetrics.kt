// Stand-in for the maker's shared-code network SDK: timing of one request.
package com.bytedance.kmp.network

class NetRequestMetrics(val durationMs: Long)
