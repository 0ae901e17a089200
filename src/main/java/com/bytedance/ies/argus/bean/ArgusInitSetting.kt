/*
 * Init settings that Gson fills from the snake_case JSON keys named in each annotation.
 */
package com.bytedance.ies.argus.bean

import com.google.gson.annotations.SerializedName

data class ArgusInitSetting(
    @SerializedName("gecko_cdn_retry_time") val geckoCdnRetryTime: Int = 0,

    @SerializedName("force_skip_invalid_gecko") val forceSkipInvalidGecko: Boolean = false,
)
