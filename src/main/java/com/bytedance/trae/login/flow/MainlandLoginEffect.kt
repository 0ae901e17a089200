/*
 * Defines the closed set of one-shot actions the mainland login flow can ask its screen to
 * perform: messages, dialogs, navigation targets and closing the host. Because the interface is
 * sealed, a `when` over it can be exhaustive, so adding a case forces every handler to cover it.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.traeauth.ListDevicesResult

sealed interface MainlandLoginEffect {
    data class ShowMessage(
        val presentation: FailurePresentation,
        val detail: String? = null,
    ) : MainlandLoginEffect

    data class ShowAgreementDialog(
        val method: LoginMethod,
    ) : MainlandLoginEffect

    /**
     * Method and extras line up with the parameters of
     * MainlandLoginGateway.continueAfterDeviceLimit, so a handler can pass them straight back to
     * continue the login.
     */
    data class ShowDeviceLimit(
        val method: LoginMethod,
        val devices: ListDevicesResult,
        val extras: Map<String, Any>,
    ) : MainlandLoginEffect

    /**
     * codeSent lets the verification screen open whether or not a code actually went out.
     */
    data class OpenVerificationCode(
        val phoneNumber: String,
        val resendAvailableAtElapsedRealtimeMs: Long,
        val codeSent: Boolean,
    ) : MainlandLoginEffect

    data class ShowDeletionPending(
        val method: LoginMethod,
        val cancelToken: String,
    ) : MainlandLoginEffect

    data object OpenEnterpriseLogin : MainlandLoginEffect

    data class OpenDouyinPhoneBinding(
        val profileKey: String,
    ) : MainlandLoginEffect

    data class OpenBytecloud(
        val loginUrl: String,
    ) : MainlandLoginEffect

    data object NavigateHome : MainlandLoginEffect

    data object CloseHost : MainlandLoginEffect
}
