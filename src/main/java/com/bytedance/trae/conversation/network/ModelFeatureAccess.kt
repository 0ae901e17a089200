/*
 * Access feature read by Gson: an enable flag, false if absent, plus optional identity data.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor, and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class ModelFeatureAccess(
    @SerializedName("enable") val enable: Boolean = false,
    @SerializedName("data") val data: ModelFeatureAccessData? = null
)
