package com.bytedance.badger.devicefp1

/** Which device-fingerprint sources the device offers: the keystore provider and the vendor service. */
data class DeviceSupportInfo(
    val isSupportProvider: Boolean,
    val isSupportService: Boolean,
)
