package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** What a tool call asks the user to confirm, as the server describes it. */
data class ConfirmInfo(
    @SerializedName("confirm_type") val confirmType: String? = null,
    @SerializedName("content") val content: String? = null,
)
