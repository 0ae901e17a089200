/*
 * Forwards an invalidate-attests header to the manager with the request path and the log id
 * captured so far.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.Ref

internal class InvalidateAttestsHeaderHandler(
    private val logid: Ref.ObjectRef<String?>,
    private val manager: TicketGuardManager,
    private val handleConsumerResponseParam: HandleConsumerResponseParam
) : (String, String) -> Unit {

    override fun invoke(key: String, value: String) {
        // A non-numeric value becomes null and is still passed on.
        val invalidateAttests = value.toIntOrNull()
        // The log id is read at call time, so it is whatever an earlier parser stored, or null.
        manager.invalidateAttestsByHeader(
            invalidateAttests,
            handleConsumerResponseParam.requestContent.requestParam.path,
            logid.element
        )
    }
}
