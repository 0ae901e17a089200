/*
 * Holds the immutable state of the phone login screen and derives the flags the UI reads from its
 * fields. The trusted-device view and the legacy login view are mutually exclusive, and any
 * non-null activeMethod marks the screen busy.
 */
package com.bytedance.trae.login.flow

internal data class MainlandLoginUiState(
    val mode: LoginMode = LoginMode.PhoneInput,
    val phoneNumber: String = "",
    val recentPhoneNumbers: List<RecentPhoneNumber> = emptyList(),
    val deletingRecentPhoneNumbers: Set<String> = emptySet(),
    val agreementChecked: Boolean = false,
    val activeMethod: LoginMethod? = null,
    val phoneInputLocked: Boolean = false,
    val preloadCompleted: Boolean = false,
    val trustedDeviceCheckCompleted: Boolean = false,
    val trustedDeviceLoginAvailable: Boolean = false,
    val trustedDeviceProfile: TrustedDeviceProfile? = null,
    val trustedDeviceLoginDismissed: Boolean = false,
    val verificationCodeSession: VerificationCodeSession? = null
) {
    /**
     * All three conditions must hold, so dismissing hides it even when the check reported
     * availability.
     */
    val showTrustedDeviceLogin: Boolean
        get() = trustedDeviceCheckCompleted && trustedDeviceLoginAvailable && !trustedDeviceLoginDismissed

    val showLegacyLogin: Boolean
        get() = !showTrustedDeviceLogin

    val isBusy: Boolean
        get() = activeMethod != null

    val isPhoneNumberValid: Boolean
        get() = phoneNumber.matches(PHONE_NUMBER_REGEX)

    val showGlobalLoading: Boolean
        get() = activeMethod == LoginMethod.DOUYIN

    /**
     * One-click mode skips number validation, while phone input needs a number that matches the
     * regex below.
     */
    val isPrimaryButtonEnabled: Boolean
        get() = !isBusy && (mode is LoginMode.OneClick || isPhoneNumberValid)

    // A stored code session only counts while it belongs to the number currently entered.
    val hasVerificationCodeSession: Boolean
        get() = verificationCodeSession?.phoneNumber == phoneNumber && isPhoneNumberValid

    val hasRecentPhoneNumbers: Boolean
        get() = recentPhoneNumbers.isNotEmpty()

    private companion object {
        // Requires exactly 11 digits with a leading 1, so "13800000000" matches and "1380000000"
        // does not.
        private val PHONE_NUMBER_REGEX = Regex("^1\\d{10}$")
    }
}
