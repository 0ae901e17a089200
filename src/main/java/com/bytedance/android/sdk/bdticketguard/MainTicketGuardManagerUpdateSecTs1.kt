/*
 * Wraps an optional attestation-sign callback so each result goes first to the matching success or
 * failure monitor, then to the callback unchanged.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult

internal fun adapterCallback(callback: ((AttestSignResult) -> Unit)?): (AttestSignResult) -> Unit = {
    when (it) {
        is AttestSignResult.Failed -> {
            // Both monitors get an empty first argument.
            TicketGuardEventHelper.monitorCreateAttestSignFailed("", it)
        }
        is AttestSignResult.Success -> {
            TicketGuardEventHelper.monitorCreateAttestSignSuccess("", it)
        }
    }
    callback?.invoke(it)
}
