/*
 * Holds the JSON "first" activity item, which may be null.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class GeneralActivityData(
    @SerializedName("first") val first: ActivityItem? = null
)
