/*
 * Gson model holding a plugin's skills as a raw, unparsed JSON string.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class MarketplacePluginDetailData(
    @SerializedName("skills_json") val skillsJson: String? = null
)
