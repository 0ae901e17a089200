/*
 * Gson envelope for plugin detail, with its success flag kept as a string rather than a boolean.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class MarketplacePluginDetailResponse(
    @SerializedName("success") val success: String? = null,
    @SerializedName("data") val data: MarketplacePluginDetailData? = null
) {
    /**
     * A missing data object, a null string or a blank string all become null, so callers only ever
     * get non-blank text.
     */
    val skillsJson: String?
        get() = data?.skillsJson?.takeIf { it.isNotBlank() }
}
