package com.bytedance.trae.login.fragment

import com.bytedance.trae.login.flow.MainlandLoginCommand
import com.bytedance.trae.login.flow.MainlandLoginEventContextResolver

fun shouldAttemptTrustedDeviceLoginForLastPlatform(lastPlatform: String): Boolean =
    MainlandLoginEventContextResolver.isTrustedDevicePlatform(lastPlatform)

/**
 * All three must hold: the feature flag, saved login info, and a trusted-device last platform.
 */
fun shouldAttemptTrustedDeviceLogin(
    featureEnabled: Boolean,
    saveLoginInfoEnabled: Boolean,
    lastPlatform: String,
): Boolean = featureEnabled &&
    saveLoginInfoEnabled &&
    shouldAttemptTrustedDeviceLoginForLastPlatform(lastPlatform)

/**
 * Only these two commands count. Every other command returns false.
 */
private fun MainlandLoginCommand.survivesViewRecreation(): Boolean =
    this == MainlandLoginCommand.CheckTrustedDeviceLoginAvailability ||
        this == MainlandLoginCommand.TrustedDeviceLogin
