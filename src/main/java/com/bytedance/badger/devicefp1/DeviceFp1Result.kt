/*
 * The outcome of one fingerprint request; the calibration fields default to zero.
 */
package com.bytedance.badger.devicefp1

data class DeviceFp1Result(
    val errCode: Int,
    val errMsg: String,
    val supportInfo: DeviceSupportInfo,
    val deviceFp1: String? = null,
    val type: String? = null,
    val useCache: Boolean = false,
    val adjustSupportStatus: Int = 0,
    val adjustSupportReasonCode: Int = 0
) {
    fun isValidDeviceFp1(): Boolean {
        // A null ID, or one of three or fewer characters, is invalid; "abcd" passes.
        return (deviceFp1?.length ?: 0) > 3
    }
}
