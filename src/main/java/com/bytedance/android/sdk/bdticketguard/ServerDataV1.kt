/*
 * Single-ticket server payload: one ticket with its ts_sign value and client certificate, parsed
 * by Gson.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

internal data class ServerDataV1(
    @SerializedName("ticket") val ticket: String,
    @SerializedName("ts_sign") val tsSign: String,
    @SerializedName("client_cert") val clientCert: String,
) : ServerData
