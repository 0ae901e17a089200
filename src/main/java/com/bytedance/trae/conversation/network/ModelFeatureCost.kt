/*
 * Cost feature read by Gson: an enable flag, false if missing, with an optional usage payload.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ModelFeatureCost(
    @SerializedName("enable") val enable: Boolean = false,
    @SerializedName("data") val data: ModelFeatureCostData? = null
)
