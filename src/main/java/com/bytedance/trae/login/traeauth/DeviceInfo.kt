package com.bytedance.trae.login.traeauth

import com.google.gson.annotations.SerializedName

/** This device, as the device list request names it. */
data class DeviceInfo(
    @SerializedName("DeviceID") val deviceId: String? = null,
    @SerializedName("DeviceName") val deviceName: String? = null,
    @SerializedName("OsVersion") val osVersion: String? = null,
)
