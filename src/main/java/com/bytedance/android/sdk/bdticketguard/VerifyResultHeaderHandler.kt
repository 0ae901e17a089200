/*
 * Records a verify-result header value and tells the manager when that value is one of the REE
 * recover error codes.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.Ref

internal class VerifyResultHeaderHandler(
    private val verifyResult: Ref.ObjectRef<String?>,
    private val manager: TicketGuardManager,
    private val handleConsumerResponseParam: HandleConsumerResponseParam
) : (String, String) -> Unit {

    override fun invoke(key: String, value: String) {
        verifyResult.element = value
        // Only matching codes mark TEE as ever failed; any other value is just stored.
        if (REE_RECOVER_ERROR_CODE.contains(verifyResult.element)) {
            manager.setTeeEverFail("verify result ${verifyResult.element}")
        }
    }
}
