/*
 * Discount feature: an enable flag, an optional subKey whose JSON name is camelCase unlike its
 * sibling keys, and optional rate data.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ModelFeatureDiscount(
    @SerializedName("enable") val enable: Boolean = false,
    @SerializedName("subKey") val subKey: String? = null,
    @SerializedName("data") val data: ModelFeatureDiscountData? = null
)
