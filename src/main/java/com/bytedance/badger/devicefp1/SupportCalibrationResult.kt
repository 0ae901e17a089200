/*
 * Support info after calibration, with status and reason codes defaulting to zero.
 */
package com.bytedance.badger.devicefp1

internal data class SupportCalibrationResult(
    val supportInfo: DeviceSupportInfo,
    val adjustSupportStatus: Int = 0,
    val adjustSupportReasonCode: Int = 0
)
