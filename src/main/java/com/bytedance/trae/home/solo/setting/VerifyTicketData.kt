package com.bytedance.trae.home.solo.setting

import com.google.gson.annotations.SerializedName

/** The ticket a successful password check returns, which the next account step presents. */
data class VerifyTicketData(
    @SerializedName("ticket")
    val ticket: String? = null
)
