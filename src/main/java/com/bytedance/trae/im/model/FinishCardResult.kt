/*
 * Gson model of a finishing tool call's result, with the products given either at the top level or
 * nested under data.
 */
package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** The result a finishing tool call carries: the turn's products, at the top or under data. */
data class FinishCardResult(
    @SerializedName("data") val data: Data? = null,
    @SerializedName("products") val products: ArtifactData? = null,
) {
    data class Data(@SerializedName("products") val products: ArtifactData? = null)
}
