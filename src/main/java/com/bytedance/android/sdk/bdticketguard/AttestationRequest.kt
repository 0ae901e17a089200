/*
 * Carries the inputs for one attestation: key parameters, optional public keys and certificates,
 * alternate request parameters, and an attestation type that defaults to unknown.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams

data class AttestationRequest(
    val keyAttestationParams: KeyAttestationParams,
    val teePublicKey: String = "",
    val reePublicKey: String = "",
    val clientCert: String = "",
    val certChain: String = "",
    val alternateParams:RequestParams?=null,
    val attestType: Int = ATTEST_TYPE_UNKNOWN
)
