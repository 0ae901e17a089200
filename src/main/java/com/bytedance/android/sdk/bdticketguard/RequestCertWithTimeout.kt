/*
 * Requests a certificate for the scene under a limit read from settings in seconds, so 5 becomes
 * 5000 ms; running past it throws TimeoutCancellationException.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings

import kotlinx.coroutines.withTimeout

@JvmSynthetic
internal suspend fun MainTicketGuardManager.requestCertWithTimeout(scene: String): Any? {
    // The setting is in seconds; withTimeout takes milliseconds.
    return withTimeout(
        TicketGuardSettings.attestationWaitForCertRequestTimeoutSeconds.invoke().toLong() * 1000
    ) {
        requestCertSuspend(scene)
    }
}
