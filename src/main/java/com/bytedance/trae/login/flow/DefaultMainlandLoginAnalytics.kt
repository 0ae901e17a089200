/*
 * Turns login UI events into analytics calls on two sinks: TraeAuthManager.reportLoginFunnel for
 * funnel stages and LoginTracker for click, failure and result events. Each method maps enums such
 * as LoginMethod, PhoneInfoSource, PhoneInfoUnavailableReason and FailurePresentation to fixed
 * stage or result strings. The object holds no state, so calls may come in any order. Event
 * context comes from MainlandLoginEventContextResolver for the method concerned.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.tracker.LoginTracker
import com.bytedance.trae.login.traeauth.TraeAuthManager
import org.json.JSONObject

internal object DefaultMainlandLoginAnalytics : MainlandLoginAnalytics {
    override fun reportViewShown(method: LoginMethod) {
        // PHONE and ONE_CLICK are given literal platform names here, while every other method uses
        // its funnelPlatform.
        val funnelPlatform = when (method) {
            LoginMethod.PHONE -> "phone"
            LoginMethod.ONE_CLICK -> "one_tap"
            else -> method.funnelPlatform
        }
        TraeAuthManager.reportLoginFunnel(
            stage = "login_page_view_shown",
            platform = funnelPlatform,
        )
    }

    override fun reportMethodSelected(method: LoginMethod) {
        // Only PHONE and DOUYIN send an extra method-specific funnel event first. All methods then
        // get the tracker click and the generic login_method_selected stage.
        when (method) {
            LoginMethod.PHONE -> TraeAuthManager.reportLoginFunnel(
                stage = "phone_login_clicked",
                platform = "phone",
            )
            LoginMethod.DOUYIN -> TraeAuthManager.reportLoginFunnel(
                stage = "login_button_clicked",
                platform = "douyin",
            )
            else -> Unit
        }
        LoginTracker.trackLoginClick(
            platform = method.trackerType,
            context = MainlandLoginEventContextResolver.from(method),
        )
        TraeAuthManager.reportLoginFunnel(
            stage = "login_method_selected",
            platform = method.funnelPlatform,
        )
    }

    override fun reportAgreementDialogShown(method: LoginMethod) {
        TraeAuthManager.reportLoginFunnel(
            stage = "agreement_dialog_shown",
            platform = method.funnelPlatform,
        )
    }

    override fun reportAgreementDecision(
        method: LoginMethod,
        accepted: Boolean,
    ) {
        TraeAuthManager.reportLoginFunnel(
            stage = if (accepted) {
                "agreement_accepted"
            } else {
                "agreement_rejected"
            },
            platform = method.funnelPlatform,
        )
    }

    override fun reportPhoneInfoReady(
        source: PhoneInfoSource,
        durationMs: Long,
    ) {
        // STARTED and RETRIED both report "async_success", so the funnel cannot tell a retry from
        // a first attempt.
        val result = when (source) {
            PhoneInfoSource.CACHE_HIT -> "cache_hit"
            PhoneInfoSource.WAIT_IN_FLIGHT -> "wait_inflight_success"
            PhoneInfoSource.STARTED -> "async_success"
            PhoneInfoSource.RETRIED -> "async_success"
        }
        TraeAuthManager.reportLoginFunnel(
            stage = "one_key_preload_result",
            platform = "one_tap",
            elapsedMillis = durationMs,
            result = result,
        )
    }

    override fun reportPhoneInfoUnavailable(
        errorCode: String?,
        errorMessage: String?,
        durationMs: Long,
        reason: PhoneInfoUnavailableReason,
    ) {
        // Both unavailable reasons share the one_key_preload_result stage with the success path
        // above and differ only in result and error fields.
        val result = when (reason) {
            PhoneInfoUnavailableReason.INVALID_INFO -> "async_invalid"
            PhoneInfoUnavailableReason.REQUEST_FAILED -> "async_fail"
        }
        TraeAuthManager.reportLoginFunnel(
            stage = "one_key_preload_result",
            platform = "one_tap",
            elapsedMillis = durationMs,
            result = result,
            errorCode = errorCode,
            errorMessage = errorMessage,
        )
    }

    override fun reportFailure(
        method: LoginMethod,
        errorCode: Int,
        errorMessage: String?,
        failedStep: String?,
        presentation: FailurePresentation,
    ) {
        // Methods not listed here, such as PHONE, fall back to the generic "login_failed" event
        // name.
        val trackerEventType = when (method) {
            LoginMethod.ONE_CLICK -> "one_click_login_failed"
            LoginMethod.DOUYIN -> "douyin_login_failed"
            LoginMethod.TRUSTED_DEVICE -> "trusted_device_login_failed"
            else -> "login_failed"
        }
        // A null or blank message is replaced by the event name. For example, DOUYIN with message
        // "  " gives reason "douyin_login_failed". That reason is then used in all three reports.
        val normalizedReason = errorMessage?.takeIf(String::isNotBlank) ?: trackerEventType
        val eventContext = MainlandLoginEventContextResolver.from(method)
        LoginTracker.trackLoginFailure(
            data = JSONObject().apply {
                put("reason", normalizedReason)
                put("error_code", errorCode.toString())
                put("login_platform", method.funnelPlatform)
                // The failed_step key is added only when a step is given.
                failedStep?.let { put("failed_step", it) }
            },
            context = eventContext,
        )
        LoginTracker.trackLoginResult(
            isSuccess = false,
            platform = method.trackerType,
            errorReason = normalizedReason,
            context = eventContext,
        )
        // The funnel stage comes from the presentation, not the method. The failed step travels in
        // the result field.
        TraeAuthManager.reportLoginFunnel(
            stage = failureFunnelStage(presentation),
            platform = method.funnelPlatform,
            elapsedMillis = null,
            result = failedStep,
            errorCode = errorCode.toString(),
            errorMessage = normalizedReason,
        )
    }

    /**
     * ONE_CLICK_FAILED and TRUSTED_DEVICE_FAILED share "passport_fail", each DOUYIN case has its
     * own stage, and the rest collapse to "login_failure". The when has no else branch, so a new
     * enum constant will not compile until it is mapped here.
     */
    private fun failureFunnelStage(presentation: FailurePresentation): String {
        return when (presentation) {
            FailurePresentation.ONE_CLICK_FAILED,
            FailurePresentation.TRUSTED_DEVICE_FAILED,
            -> "passport_fail"
            FailurePresentation.DOUYIN_SERVICE_UNAVAILABLE -> "douyin_auth_service_unavailable"
            FailurePresentation.DOUYIN_AUTH_FAILED -> "douyin_auth_trae_auth_fail"
            FailurePresentation.DOUYIN_AUTH_CANCELLED -> "douyin_auth_cancelled"
            FailurePresentation.SEND_CODE_FAILED,
            FailurePresentation.PHONE_HISTORY_DELETE_FAILED,
            FailurePresentation.BYTECLOUD_NOT_INTRANET,
            FailurePresentation.DEVICE_LIMIT,
            FailurePresentation.LOGIN_FAILED,
            -> "login_failure"
        }
    }

    override fun reportOneClickFallback(
        errorCode: Int,
        errorMessage: String?,
    ) {
        // This marks the automatic switch from one-tap to phone login, with the triggering error
        // attached.
        TraeAuthManager.reportLoginFunnel(
            stage = "one_click_switch_to_phone",
            platform = "one_tap",
            elapsedMillis = null,
            result = "auto_fallback",
            errorCode = errorCode.toString(),
            errorMessage = errorMessage,
        )
    }

    /**
     * Two funnel stages are sent together, so "need bind" and "bind page shown" are always
     * recorded as a pair from this call.
     */
    override fun reportDouyinPhoneBindingRequired() {
        TraeAuthManager.reportLoginFunnel(
            stage = "douyin_auth_need_bind",
            platform = "douyin",
        )
        TraeAuthManager.reportLoginFunnel(
            stage = "douyin_bind_phone_shown",
            platform = "douyin",
        )
    }

    override fun reportDeviceLimitDismissed(method: LoginMethod) {
        TraeAuthManager.reportLoginFunnel(
            stage = "device_limit_dismissed",
            platform = method.funnelPlatform,
        )
    }
}
