/*
 * Top-level Gson response whose nullable data holds the first ActivityItem.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class GeneralActivityResponse(
    @SerializedName("data") val data: GeneralActivityData? = null
)
