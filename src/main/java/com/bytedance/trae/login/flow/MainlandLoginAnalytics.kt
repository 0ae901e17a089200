/*
 * Declares the analytics calls a mainland login flow makes, one per event; the interface holds no
 * state and fixes no call order.
 */
package com.bytedance.trae.login.flow

internal interface MainlandLoginAnalytics {
    fun reportViewShown(method: LoginMethod)
    fun reportMethodSelected(method: LoginMethod)
    fun reportAgreementDialogShown(method: LoginMethod)
    fun reportAgreementDecision(method: LoginMethod, accepted: Boolean)
    fun reportDeviceLimitDismissed(method: LoginMethod)

    /**
     * Error code and message are nullable strings here, unlike the Int codes in
     * reportOneClickFallback and reportFailure, so callers may pass null when no detail exists.
     */
    fun reportPhoneInfoUnavailable(
        errorCode: String?,
        errorMessage: String?,
        durationMs: Long,
        reason: PhoneInfoUnavailableReason,
    )

    fun reportPhoneInfoReady(source: PhoneInfoSource, durationMs: Long)
    fun reportOneClickFallback(errorCode: Int, errorMessage: String?)
    fun reportDouyinPhoneBindingRequired()

    fun reportFailure(
        method: LoginMethod,
        errorCode: Int,
        errorMessage: String?,
        failedStep: String?,
        presentation: FailurePresentation,
    )
}
