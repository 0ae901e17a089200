/*
 * Defines the closed set of outcomes a mainland login flow can report. Each outcome is an
 * immutable data class or data object under one sealed interface, so a Kotlin `when` over a
 * MainlandLoginResult can be exhaustive without an else branch. The outcomes cover phone-info
 * lookup, code sending, recent phone numbers, trusted-device checks, and the ways a login ends.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.PhoneOneKeyPlatform
import com.bytedance.trae.login.traeauth.ListDevicesResult

internal sealed interface MainlandLoginResult {
    data class PhoneInfoReady(
        val maskedPhone: String,
        val carrier: PhoneOneKeyPlatform,
        val source: PhoneInfoSource,
        val durationMs: Long,
    ) : MainlandLoginResult

    data class PhoneInfoUnavailable(
        val errorCode: String?,
        val errorMessage: String?,
        val durationMs: Long,
    ) : MainlandLoginResult

    data class LoginSuccess(
        val method: LoginMethod,
        val isNewUser: Boolean,
    ) : MainlandLoginResult

    data class SendCodeSuccess(
        val phoneNumber: String,
        val resendDelaySeconds: Int,
    ) : MainlandLoginResult

    data class RecentPhoneNumbersLoaded(
        val phoneNumbers: List<RecentPhoneNumber>,
    ) : MainlandLoginResult

    data object RecentPhoneNumbersUnavailable : MainlandLoginResult

    data class RecentPhoneNumberDeleted(
        val phoneNumber: String,
    ) : MainlandLoginResult

    data class RecentPhoneNumberDeleteFailed(
        val phoneNumber: String,
    ) : MainlandLoginResult

    /**
     * When built without a profile, `profile` is null; this is a separate result from
     * TrustedDeviceLoginUnavailable.
     */
    data class TrustedDeviceLoginAvailability(
        val available: Boolean,
        val profile: TrustedDeviceProfile? = null,
    ) : MainlandLoginResult

    data object TrustedDeviceLoginUnavailable : MainlandLoginResult

    /**
     * `method` is nullable here, unlike in Failure, so a cancellation can be reported without
     * naming a method.
     */
    data class Cancelled(
        val method: LoginMethod?,
    ) : MainlandLoginResult

    /**
     * If a caller passes only `method`, `errorCode` and `errorMessage`, both origin fields are
     * null and `presentation` is LOGIN_FAILED.
     */
    data class Failure(
        val method: LoginMethod,
        val errorCode: Int,
        val errorMessage: String?,
        val originErrorCode: Int? = null,
        val originErrorMessage: String? = null,
        val presentation: FailurePresentation = FailurePresentation.LOGIN_FAILED,
    ) : MainlandLoginResult

    /**
     * The origin fields have no defaults, so every caller must pass them explicitly, even as null.
     */
    data class FallbackToPhone(
        val errorCode: Int,
        val errorMessage: String?,
        val originErrorCode: Int?,
        val originErrorMessage: String?,
    ) : MainlandLoginResult

    data class DouyinPhoneBindingRequired(
        val profileKey: String,
    ) : MainlandLoginResult

    data class DeletionPending(
        val method: LoginMethod,
        val cancelToken: String,
    ) : MainlandLoginResult

    /**
     * Data-class equality compares `extras` by map contents, not by reference.
     */
    data class DeviceLimit(
        val method: LoginMethod,
        val devices: ListDevicesResult,
        val extras: Map<String, Any>,
    ) : MainlandLoginResult

    data class BytecloudReady(
        val loginUrl: String,
    ) : MainlandLoginResult
}
