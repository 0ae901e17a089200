/*
 * Groups three optional BigDecimal figures for a discount, and each one is null on its own when
 * its snake_case key is absent.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class ModelFeatureDiscountData(
    @SerializedName("rate") val rate: BigDecimal? = null,
    @SerializedName("member_discount") val memberDiscount: BigDecimal? = null,
    @SerializedName("consumption_rate") val consumptionRate: BigDecimal? = null
)
