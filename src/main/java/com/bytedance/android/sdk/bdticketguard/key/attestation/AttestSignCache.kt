/*
 * Holds one stored attest signature with the name of the adapter that made it, the content it
 * signed and the attestation public key; the serialized names set the JSON keys used for storage.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignContent
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignContentAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AttestSignCache(
    @SerializedName("attest_sign")
    val attestSign: String = "",
    @SerializedName("adapter_name")
    val adapterName: String = "",
    @SerializedName("sign_content")
    @JsonAdapter(value = AttestSignContentAdapter::class, nullSafe = true)
    val signContent: AttestSignContent = AttestSignContent(),
    @SerializedName("attest_pub_key")
    val attestPubKey: String = ""
)
