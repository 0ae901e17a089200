/*
 * Gson envelope carrying a status code, an optional message and the skill list payload.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ListSkillsResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: ListSkillsData? = null
)
