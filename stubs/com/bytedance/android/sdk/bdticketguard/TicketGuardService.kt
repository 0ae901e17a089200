// Stand-in for the maker's ticket-guard SDK service interface: what the interceptor asks for headers and tells of responses, and the attestation's outcome.
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.data.SecTsData

interface TicketGuardService {
    fun getProviderContent(param: ProviderRequestParam): ProviderRequestContent?
    fun handleProviderResponseWithParam(param: HandleProviderResponseParam)
    fun getConsumerRequestContent(param: ConsumerRequestParam): ConsumerRequestContent?
    fun handleConsumerResponse(param: HandleConsumerResponseParam)

    /** The last attestation the server accepted, or null. */
    val attestationResult: AttestationResult?

    /** Told of each attestation's outcome: the result, the attempts so far, whether it was the last. */
    fun registerAttestationCallback(callback: (Result<Any?>, Int, Boolean) -> Unit)

    /** Attests the keys with the server off the caller's thread. */
    fun startKeyAttestationAsync(params: KeyAttestationParams)

    /** Creates (or refreshes) the attest sign over the server's secure timestamp. */
    fun updateSecTs(secTsData: SecTsData, callback: ((AttestSignResult?) -> Unit)?)
}
