package com.bytedance.trae.login.traeauth

import com.google.gson.annotations.SerializedName

/** One device signed in to the account, as the device list answers it. */
data class DeviceSummary(
    @SerializedName("DeviceID") val deviceId: String? = null,
    @SerializedName("DeviceName") val deviceName: String? = null,
    @SerializedName("OsVersion") val osVersion: String? = null,
    @SerializedName("LastLoginTime") val lastLoginTime: Long? = null,
)
