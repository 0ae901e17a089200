/*
 * Carries the app and device details for notifyBindDtrait. When bindTimeout is omitted, it is
 * 30000.
 */
package com.bytedance.badger.dtrait.api

data class BadgerDtraitParams(
    val appId: String,
    val versionCode: String,
    val deviceId: String,
    val deviceType: String,
    val devicePlatform: String,
    val bindTimeout: Int = 30000
)
