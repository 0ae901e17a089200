/*
 * Carries the rate as a BigDecimal, so JSON decimals keep their exact digits.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class ModelFeatureConsumptionRateData(
    @SerializedName("rate") val rate: BigDecimal? = null
)
