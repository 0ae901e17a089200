/*
 * Holds five string fields of client attestation data, each mapped by Gson annotations to a
 * snake_case JSON key and defaulting to empty.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

data class AttestClientData(
    @SerializedName("attestkey")
    val attestKey: String = "",
    @SerializedName("attestkey_ts_sign")
    val attestTsSign: String = "",
    @SerializedName("req_content")
    val requestContent: String = "",
    @SerializedName("req_sign")
    val requestSign: String = "",
    @SerializedName("sec_ts")
    val secTs: String = "",
)
