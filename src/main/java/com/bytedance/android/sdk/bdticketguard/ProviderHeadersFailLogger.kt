/*
 * A stateless callback that writes a debug log entry reporting a provider headers failure.
 */
package com.bytedance.android.sdk.bdticketguard

internal object ProviderHeadersFailLogger : () -> Unit {

    override fun invoke() {
        TGLog.d("TicketGuardManager", "getProviderHeaders: fail")
    }
}
