package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** What a tool call asks the user to confirm, as the server describes it, and how far the user's answer got. */
data class ConfirmInfo(
    @SerializedName("confirm_type") val confirmType: String? = null,
    @SerializedName("content") val content: String? = null,
    /** unconfirmed while it waits for the user; then confirmed, skipped, skippedRun or canceled. */
    @SerializedName("confirm_status") val confirmStatus: String? = null,
    @SerializedName("skip_reason") val skipReason: String? = null,
)
