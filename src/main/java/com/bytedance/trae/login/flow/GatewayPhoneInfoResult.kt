/*
 * Phone info lookup gives either a masked number with its carrier and source, or an unavailability
 * reason with optional error details; both cases carry a duration in milliseconds.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.PhoneOneKeyPlatform

sealed interface GatewayPhoneInfoResult {
    data class Ready(
        val maskedPhone: String,
        val carrier: PhoneOneKeyPlatform,
        val source: PhoneInfoSource,
        val durationMs: Long,
    ) : GatewayPhoneInfoResult

    data class Unavailable(
        val errorCode: String?,
        val errorMessage: String?,
        val durationMs: Long,
        val reason: PhoneInfoUnavailableReason,
    ) : GatewayPhoneInfoResult
}
