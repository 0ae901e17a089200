/*
 * Maps the JSON manual_usage value to a BigDecimal, which is left null when the key is missing.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class ModelFeatureCostData(
    @SerializedName("manual_usage") val manualUsage: BigDecimal? = null
)
