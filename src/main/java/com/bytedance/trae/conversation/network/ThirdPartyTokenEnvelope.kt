/*
 * Gson model for a token response's ResponseMetadata and Result list, both nullable and defaulting
 * to null.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ThirdPartyTokenEnvelope(
    @SerializedName("ResponseMetadata")
    val responseMetadata: ThirdPartyTokenMetadata? = null,
    @SerializedName("Result")
    val result: List<ThirdPartyTokenResult>? = null
)
