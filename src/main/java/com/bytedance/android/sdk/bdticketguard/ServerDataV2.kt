/*
 * Multi-ticket server payload: a nullable list under "tickets", each item holding a required
 * ticket and optional ts_sign and ts_sign_ree strings.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

internal data class ServerDataV2(
    @SerializedName("tickets") val itemArray: ArrayList<ServerDataItem>?
) : ServerData {
    data class ServerDataItem(
        @SerializedName("ticket") val ticket: String,
        @SerializedName("ts_sign") val tsSign: String?,
        @SerializedName("ts_sign_ree") val tsSignRee: String?
    )
}
