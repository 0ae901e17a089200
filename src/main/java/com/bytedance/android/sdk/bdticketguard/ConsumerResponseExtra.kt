/*
 * Holds optional error and pass-type details for a consumer response; every field defaults to an
 * empty string or null, so callers set only what they have.
 */
package com.bytedance.android.sdk.bdticketguard

data class ConsumerResponseExtra(
    val remoteAttestVerifyError: String = "", //remote attestverify 返回的错误信息
    val teeError: String = "", //TEE 或者 TEE Timeout 的错误信息
    val signResPassType: String = "",
    val remoteStaticSignError: String? = null,
    val remoteStaticTsSignError: String? = null,
    val remoteStaticSignErrorTlb: String? = null,
    val remoteStaticTsSignErrorTlb: String? = null,
)
