/*
 * Lists every action a mainland login flow can receive as one sealed type, so a when over it can
 * be exhaustive, and adding a case breaks each such when at compile time until it handles the new
 * action.
 */
package com.bytedance.trae.login.flow

internal sealed interface MainlandLoginAction {
    data object Initialize : MainlandLoginAction
    data class RecentPhoneSelected(val phoneNumber: String) : MainlandLoginAction
    data class RecentPhoneDeleteClicked(val phoneNumber: String) : MainlandLoginAction
    data class PhoneNumberChanged(val phoneNumber: String) : MainlandLoginAction
    data object PrimaryLoginClicked : MainlandLoginAction
    data class OtherLoginClicked(val method: LoginMethod) : MainlandLoginAction
    data object TrustedDeviceLoginClicked : MainlandLoginAction
    data object SwitchToPhone : MainlandLoginAction
    data object CloseClicked : MainlandLoginAction
    data object OtherAccountLoginClicked : MainlandLoginAction
    data object AgreementToggled : MainlandLoginAction
    data class AgreementDecision(val accepted: Boolean) : MainlandLoginAction
    /**
     * Holds the login method and its extras together with the choice, so one action carries
     * everything a handler needs to act on either answer.
     */
    data class DeviceLimitDecision(
        val method: LoginMethod,
        val extras: Map<String, Any>,
        val continueLogin: Boolean,
    ) : MainlandLoginAction

    data class DeletionPendingDecision(
        val method: LoginMethod,
        val restored: Boolean,
    ) : MainlandLoginAction
    data class VerificationCodeSessionUpdated(
        val phoneNumber: String,
        val resendAvailableAtElapsedRealtimeMs: Long,
    ) : MainlandLoginAction
}
