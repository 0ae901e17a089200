/*
 * Root of the features JSON that ModelFeaturesParser decodes; each of the four sections is
 * nullable and stays null when its key is absent.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ModelFeatures(
    @SerializedName("access") val access: ModelFeatureAccess? = null,
    @SerializedName("cost") val cost: ModelFeatureCost? = null,
    @SerializedName("consumption_rate") val consumptionRate: ModelFeatureConsumptionRate? = null,
    @SerializedName("discount") val discount: ModelFeatureDiscount? = null
)
