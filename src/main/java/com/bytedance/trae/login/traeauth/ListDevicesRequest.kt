/*
 * Request body for listing devices; Gson writes the optional device info under the JSON key
 * DeviceInfo.
 */
package com.bytedance.trae.login.traeauth

import com.google.gson.annotations.SerializedName

data class ListDevicesRequest(
    @SerializedName("DeviceInfo") val deviceInfo: DeviceInfo? = null
)
