/*
 * Gson-mapped ticket record, where type and ticket are required and ts_sign and cert may be null.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

data class TicketData (
    @SerializedName("type")
    val type: String,
    @SerializedName("ticket")
    val ticket: String,
    @SerializedName("ts_sign")
    val ts_sign: String?,
    @SerializedName("cert")
    val cert: String?,
)
