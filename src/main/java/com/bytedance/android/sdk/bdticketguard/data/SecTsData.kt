/*
 * Holds a secTs string with server and system times, plus optional path, logId and lastServerTime.
 */
package com.bytedance.android.sdk.bdticketguard.data

data class SecTsData(
    val secTs: String,
    val serverTime: Long,
    val systemTime: Long,
    val path: String? = null,
    val logId: String? = null,
    val lastServerTime: Long? = null
)
