package com.bytedance.sdk.account.time

/**
 * Log tag for this file; file-private, so other files cannot use it.
 */
private const val TAG = "RealTimeManager"
