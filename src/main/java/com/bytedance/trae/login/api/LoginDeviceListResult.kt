/*
 * Pairs a login device list with an optional, nullable device limit.
 */
package com.bytedance.trae.login.api

data class LoginDeviceListResult(
    val devices: List<LoginDeviceInfo>,
    val maxDeviceCount: Int?
)
