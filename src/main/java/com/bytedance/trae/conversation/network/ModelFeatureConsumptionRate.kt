/*
 * Consumption-rate feature: an enable flag, false when absent, plus an optional rate payload.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ModelFeatureConsumptionRate(
    @SerializedName("enable") val enable: Boolean = false,
    @SerializedName("data") val data: ModelFeatureConsumptionRateData? = null
)
