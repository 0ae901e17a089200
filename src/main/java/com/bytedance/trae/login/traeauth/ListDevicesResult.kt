/*
 * Gson-mapped response of a device listing; the device list and the maximum device count may both
 * be absent, leaving them null.
 */
package com.bytedance.trae.login.traeauth

import com.google.gson.annotations.SerializedName

data class ListDevicesResult(
    @SerializedName("Devices") val devices: List<DeviceSummary>? = null,
    @SerializedName("MaxDeviceCount") val maxDeviceCount: Int? = null
)
