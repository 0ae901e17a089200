/*
 * Holds the observations from one attestation pass, such as flags, counts, adapter names and key
 * material, in a single mutable object that callers fill in field by field and Gson can write out
 * as JSON.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.SerializedName

data class AttestationSnapshot(
    @SerializedName("scene")  var scene : String = "",
    @SerializedName("is_delete_old_key")  var isDeleteOldKey : Boolean = false,
    @SerializedName("challenge")  var challenge : String? = null,
    @SerializedName("is_generate_key")  var isGenerateKey : Boolean = false,
    @SerializedName("cert_chain_size")  var certChainSize : Int = 0,
    @SerializedName("attestation_adapter")  var attestationAdapter : String? = null,
    @SerializedName("old_adapter")  var oldAdapter : String? = null,
    @SerializedName("has_key")  var hasKey : Boolean = false,
    @SerializedName("is_tee_changed")  var isTeeChanged : Boolean = false,
    @SerializedName("is_ree_changed")  var isReeChanged : Boolean = false,
    @SerializedName("has_result")  var hasResult : Boolean = false,
    @SerializedName("is_need_upgrade")  var isNeedUpgrade : Boolean = false,
    @SerializedName("extra_app_data") var extraAppData: String = "",
    @Transient var getCertChainException : Throwable? = null,
    @Transient var requestType : Set<String> = emptySet(),
    @Transient var teePublicKey: String? = null,
    @Transient var reePublicKey: String? = null,
    @Transient var clientCert: String? = null,
    @Transient var recordTeePublicKey: String? = null,
    @Transient var recordReePublicKey: String? = null,
    @Transient var getAltRequestParamsException : Throwable? = null
)
