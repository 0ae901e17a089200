/*
 * Holds the JSON identity_list array as integers, which stays null when the key is absent.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ModelFeatureAccessData(
    @SerializedName("identity_list") val identityList: List<Int>? = null
)
