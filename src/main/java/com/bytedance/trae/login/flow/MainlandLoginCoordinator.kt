/*
 * Turns each login command into a MainlandLoginResult by calling the gateway, mapping its answers
 * and sending analytics events along the way. Foreground commands go through execute, which stamps
 * each one with a generation from requestGeneration, so a newer request or cancelActiveRequest
 * turns a late result into Cancelled. Background commands (recent phone numbers and trusted-device
 * availability) skip this counter and run on their own path. Gateway login outcomes funnel through
 * toLoginResult into success, device limit or classifyLoginFailure. A device-limit result can
 * later return as a ContinueAfterDeviceLimit command. Foreground exceptions are caught and turned
 * into Cancelled, PhoneInfoUnavailable or Failure results.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.traeauth.TraeAuthException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

/**
 * All foreground requests on one instance share a single counter, so only the most recently
 * started one can deliver a non-cancelled result.
 */
internal class MainlandLoginCoordinator(
    private val gateway: MainlandLoginGateway,
    private val analytics: MainlandLoginAnalytics = DefaultMainlandLoginAnalytics,
) {
    /**
     * Every foreground execute call and every cancelActiveRequest call increments this counter. A
     * result counts only if the counter still equals the value the request took at its start.
     * Example: request A takes 1, then request B takes 2; when A finishes it sees 2, so A returns
     * Cancelled while B's result stands.
     */
    private val requestGeneration = AtomicLong(0)

    suspend fun execute(command: MainlandLoginCommand): MainlandLoginResult {
        // Background commands return before the counter is touched, so they never supersede an
        // in-flight login and are never cancelled by one.
        if (command.isBackgroundCommand()) return executeBackgroundCommand(command)

        val generation = requestGeneration.incrementAndGet()
        return try {
            val result = when (command) {
                MainlandLoginCommand.ResolvePhoneInfo -> resolvePhoneInfo()
                MainlandLoginCommand.LoadRecentPhoneNumbers,
                is MainlandLoginCommand.DeleteRecentPhoneNumber,
                MainlandLoginCommand.CheckTrustedDeviceLoginAvailability -> {
                    // isBackgroundCommand already routed these commands away above, so this branch
                    // is not reached; it is listed because the when expression must cover every
                    // command to compile.
                    error("Background commands must use their independent execution path")
                }
                is MainlandLoginCommand.SendVerificationCode -> sendVerificationCode(command)
                MainlandLoginCommand.TrustedDeviceLogin -> trustedDeviceLogin()
                MainlandLoginCommand.OneClickLogin -> login(LoginMethod.ONE_CLICK) {
                    gateway.oneClickLogin()
                }
                MainlandLoginCommand.DouyinLogin -> login(LoginMethod.DOUYIN) {
                    gateway.douyinLogin()
                }
                MainlandLoginCommand.CheckBytecloud -> checkBytecloud()
                is MainlandLoginCommand.ContinueAfterDeviceLimit -> {
                    continueAfterDeviceLimit(command)
                }
            }

            // A newer request or a cancellation supersedes this result.
            if (generation != requestGeneration.get()) {
                MainlandLoginResult.Cancelled(command.method)
            } else {
                result
            }
        } catch (error: CancellationException) {
            // Advances the counter only if no newer request has already done so, which leaves a
            // later request's generation intact. The cancellation is then returned as a Cancelled
            // result instead of being rethrown.
            requestGeneration.compareAndSet(generation, generation + 1)
            MainlandLoginResult.Cancelled(command.method)
        } catch (error: Throwable) {
            // A failure from a superseded request becomes Cancelled with no analytics, the same as
            // the success path above.
            if (generation != requestGeneration.get()) {
                MainlandLoginResult.Cancelled(command.method)
            } else if (command == MainlandLoginCommand.ResolvePhoneInfo) {
                // ResolvePhoneInfo failures are reported as phone info unavailable, with the
                // unknown code rendered as a string and a zero duration.
                analytics.reportPhoneInfoUnavailable(
                    errorCode = "$UNKNOWN_ERROR_CODE",
                    errorMessage = error.message,
                    durationMs = 0L,
                    reason = PhoneInfoUnavailableReason.REQUEST_FAILED,
                )
                MainlandLoginResult.PhoneInfoUnavailable(
                    errorCode = "$UNKNOWN_ERROR_CODE",
                    errorMessage = error.message,
                    durationMs = 0L,
                )
            } else {
                // If the command's method is null, requireNotNull throws IllegalArgumentException
                // out of execute, because nothing catches errors raised inside this catch block.
                val method = requireNotNull(command.method)
                analytics.reportFailure(
                    method = method,
                    errorCode = UNKNOWN_ERROR_CODE,
                    errorMessage = error.message,
                    failedStep = FAILED_STEP_UNEXPECTED,
                    presentation = failurePresentation(command),
                )
                MainlandLoginResult.Failure(
                    method = method,
                    errorCode = UNKNOWN_ERROR_CODE,
                    errorMessage = error.message,
                    presentation = failurePresentation(command),
                )
            }
        }
    }

    /**
     * Runs the history and trusted-device availability commands without generation tracking. Any
     * non-cancellation error becomes the command's unavailable, delete-failed or not-available
     * result, while cancellation is rethrown, unlike in execute.
     */
    private suspend fun executeBackgroundCommand(command: MainlandLoginCommand): MainlandLoginResult {
        return try {
            when (command) {
                MainlandLoginCommand.LoadRecentPhoneNumbers -> {
                    when (val result = gateway.loadRecentPhoneNumbers()) {
                        is GatewayRecentPhoneHistoryResult.Loaded -> {
                            MainlandLoginResult.RecentPhoneNumbersLoaded(result.phoneNumbers)
                        }
                        GatewayRecentPhoneHistoryResult.Unavailable -> {
                            MainlandLoginResult.RecentPhoneNumbersUnavailable
                        }
                    }
                }
                is MainlandLoginCommand.DeleteRecentPhoneNumber -> {
                    // A false return from the gateway and a thrown error both end as
                    // RecentPhoneNumberDeleteFailed, carrying the same number.
                    if (gateway.deleteRecentPhoneNumber(command.phoneNumber)) {
                        MainlandLoginResult.RecentPhoneNumberDeleted(command.phoneNumber)
                    } else {
                        MainlandLoginResult.RecentPhoneNumberDeleteFailed(command.phoneNumber)
                    }
                }
                MainlandLoginCommand.CheckTrustedDeviceLoginAvailability -> {
                    when (val result = gateway.trustedDeviceLoginAvailability()) {
                        is GatewayTrustedDeviceLoginAvailability.Available -> {
                            MainlandLoginResult.TrustedDeviceLoginAvailability(
                                available = true,
                                profile = result.profile,
                            )
                        }
                        GatewayTrustedDeviceLoginAvailability.Unavailable -> {
                            MainlandLoginResult.TrustedDeviceLoginAvailability(available = false)
                        }
                    }
                }
                else -> error("Unexpected non-history command")
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            when (command) {
                MainlandLoginCommand.LoadRecentPhoneNumbers -> MainlandLoginResult.RecentPhoneNumbersUnavailable
                is MainlandLoginCommand.DeleteRecentPhoneNumber -> {
                    MainlandLoginResult.RecentPhoneNumberDeleteFailed(command.phoneNumber)
                }
                MainlandLoginCommand.CheckTrustedDeviceLoginAvailability -> {
                    MainlandLoginResult.TrustedDeviceLoginAvailability(available = false)
                }
                else -> error("Unexpected non-history command")
            }
        }
    }

    /**
     * Decides which path execute takes. It must list exactly the commands that
     * executeBackgroundCommand handles, or a command would hit one of the error branches.
     */
    private fun MainlandLoginCommand.isBackgroundCommand(): Boolean {
        return this == MainlandLoginCommand.LoadRecentPhoneNumbers ||
            this is MainlandLoginCommand.DeleteRecentPhoneNumber ||
            this == MainlandLoginCommand.CheckTrustedDeviceLoginAvailability
    }

    /**
     * Marks whatever foreground request is in flight as superseded. Its gateway call still runs to
     * completion, but execute then returns Cancelled. A request started after this call is
     * unaffected.
     */
    fun cancelActiveRequest() {
        requestGeneration.incrementAndGet()
    }

    /**
     * These report helpers pass straight through to analytics and do not touch the request
     * generation.
     */
    fun reportMethodSelected(method: LoginMethod) = analytics.reportMethodSelected(method)

    fun reportViewShown(method: LoginMethod) = analytics.reportViewShown(method)

    fun reportAgreementDialogShown(method: LoginMethod) = analytics.reportAgreementDialogShown(method)

    fun reportAgreementDecision(method: LoginMethod, accepted: Boolean) {
        analytics.reportAgreementDecision(method, accepted)
    }

    fun reportDeviceLimitDismissed(method: LoginMethod) = analytics.reportDeviceLimitDismissed(method)

    /**
     * In both the ready and the unavailable case, phone info is reported to analytics before being
     * copied into the matching result. No method-selected event is sent here.
     */
    private suspend fun resolvePhoneInfo(): MainlandLoginResult {
        return when (val result = gateway.resolvePhoneInfo()) {
            is GatewayPhoneInfoResult.Ready -> {
                analytics.reportPhoneInfoReady(source = result.source, durationMs = result.durationMs)
                MainlandLoginResult.PhoneInfoReady(
                    maskedPhone = result.maskedPhone,
                    carrier = result.carrier,
                    source = result.source,
                    durationMs = result.durationMs,
                )
            }
            is GatewayPhoneInfoResult.Unavailable -> {
                analytics.reportPhoneInfoUnavailable(
                    errorCode = result.errorCode,
                    errorMessage = result.errorMessage,
                    durationMs = result.durationMs,
                    reason = result.reason,
                )
                MainlandLoginResult.PhoneInfoUnavailable(
                    errorCode = result.errorCode,
                    errorMessage = result.errorMessage,
                    durationMs = result.durationMs,
                )
            }
        }
    }

    private suspend fun sendVerificationCode(
        command: MainlandLoginCommand.SendVerificationCode,
    ): MainlandLoginResult {
        // Selection is reported before the gateway call, so it is logged even when sending fails
        // or throws. Only the failure branch reports to analytics, and its origin error fields
        // pass through to the result.
        analytics.reportMethodSelected(LoginMethod.PHONE)
        return when (val result = gateway.sendVerificationCode(command.phoneNumber)) {
            is GatewaySendCodeResult.Success -> {
                MainlandLoginResult.SendCodeSuccess(
                    phoneNumber = command.phoneNumber,
                    resendDelaySeconds = result.resendDelaySeconds,
                )
            }
            is GatewaySendCodeResult.Failure -> {
                analytics.reportFailure(
                    method = LoginMethod.PHONE,
                    errorCode = result.errorCode,
                    errorMessage = result.errorMessage,
                    failedStep = FAILED_STEP_SEND_CODE,
                    presentation = FailurePresentation.SEND_CODE_FAILED,
                )
                MainlandLoginResult.Failure(
                    method = LoginMethod.PHONE,
                    errorCode = result.errorCode,
                    errorMessage = result.errorMessage,
                    originErrorCode = result.originErrorCode,
                    originErrorMessage = result.originErrorMessage,
                    presentation = FailurePresentation.SEND_CODE_FAILED,
                )
            }
        }
    }

    /**
     * Shared wrapper for ONE_CLICK and DOUYIN. It reports the selection first, so the event is
     * logged even if the operation throws, then maps the outcome through toLoginResult.
     */
    private suspend fun login(
        method: LoginMethod,
        operation: suspend () -> GatewayLoginResult,
    ): MainlandLoginResult {
        analytics.reportMethodSelected(method)
        return operation().toLoginResult(method)
    }

    private suspend fun trustedDeviceLogin(): MainlandLoginResult {
        analytics.reportMethodSelected(LoginMethod.TRUSTED_DEVICE)
        return when (val result = gateway.trustedDeviceLogin()) {
            is GatewayTrustedDeviceLoginResult.Completed -> {
                result.loginResult.toLoginResult(LoginMethod.TRUSTED_DEVICE)
            }
            // Unavailable is returned without any failure analytics, whereas a failed Completed
            // result is reported through classifyLoginFailure.
            GatewayTrustedDeviceLoginResult.Unavailable -> {
                MainlandLoginResult.TrustedDeviceLoginUnavailable
            }
        }
    }

    /**
     * The method argument is what the resulting state carries; success keeps the gateway's
     * isNewUser flag.
     */
    private suspend fun GatewayLoginResult.toLoginResult(method: LoginMethod): MainlandLoginResult {
        return when (this) {
            is GatewayLoginResult.Success -> {
                MainlandLoginResult.LoginSuccess(
                    method = method,
                    isNewUser = isNewUser,
                )
            }
            is GatewayLoginResult.DeviceLimit -> {
                // A device limit fetches the device list right away. The extras are kept in the
                // result, and ContinueAfterDeviceLimit later sends extras back to the gateway.
                resolveDeviceLimit(method = method, extras = extras)
            }
            is GatewayLoginResult.Failure -> {
                classifyLoginFailure(method = method, failure = this)
            }
        }
    }

    private suspend fun resolveDeviceLimit(
        method: LoginMethod,
        extras: Map<String, Any>,
    ): MainlandLoginResult {
        // Any throwable from listDevices, including cancellation, becomes a Failure with the
        // unknown code and the list_device_list step, so a DeviceLimit result is only built once a
        // device list was returned.
        return try {
            MainlandLoginResult.DeviceLimit(
                method = method,
                devices = gateway.listDevices(),
                extras = extras,
            )
        } catch (error: Throwable) {
            // Prefer the user-facing text of auth errors when it is available.
            val message = if (error is TraeAuthException) {
                // Example: a TraeAuthException whose userFacingMessage is null falls back to its
                // message; any other throwable always uses its message.
                error.userFacingMessage ?: error.message
            } else {
                error.message
            }
            analytics.reportFailure(
                method = method,
                errorCode = UNKNOWN_ERROR_CODE,
                errorMessage = message,
                failedStep = FAILED_STEP_LIST_DEVICES,
                presentation = FailurePresentation.DEVICE_LIMIT,
            )
            MainlandLoginResult.Failure(
                method = method,
                errorCode = UNKNOWN_ERROR_CODE,
                errorMessage = message,
                presentation = FailurePresentation.DEVICE_LIMIT,
            )
        }
    }

    private suspend fun continueAfterDeviceLimit(
        command: MainlandLoginCommand.ContinueAfterDeviceLimit,
    ): MainlandLoginResult {
        // Handles the follow-up after a device-limit prompt without reporting a method selection.
        // A gateway failure here skips classifyLoginFailure, so no deletion, binding or one-click
        // fallback handling applies, and the presentation is always DEVICE_LIMIT.
        return when (
            val result = gateway.continueAfterDeviceLimit(
                method = command.method,
                extras = command.extras,
            )
        ) {
            is GatewayLoginResult.Success -> {
                MainlandLoginResult.LoginSuccess(
                    method = command.method,
                    isNewUser = result.isNewUser,
                )
            }
            is GatewayLoginResult.DeviceLimit -> {
                // Hitting the limit again re-fetches devices with the fresh extras, so the prompt
                // can repeat any number of times.
                resolveDeviceLimit(method = command.method, extras = result.extras)
            }
            is GatewayLoginResult.Failure -> {
                analytics.reportFailure(
                    method = command.method,
                    errorCode = result.errorCode,
                    errorMessage = result.errorMessage,
                    failedStep = FAILED_STEP_DEVICE_LIMIT_CONTINUE,
                    presentation = FailurePresentation.DEVICE_LIMIT,
                )
                MainlandLoginResult.Failure(
                    method = command.method,
                    errorCode = result.errorCode,
                    errorMessage = result.errorMessage,
                    originErrorCode = result.originErrorCode,
                    originErrorMessage = result.originErrorMessage,
                    presentation = FailurePresentation.DEVICE_LIMIT,
                )
            }
        }
    }

    private suspend fun checkBytecloud(): MainlandLoginResult {
        analytics.reportMethodSelected(LoginMethod.BYTECLOUD)
        // The login URL is built only after the intranet check passes. A negative check returns a
        // Failure with code -4 and no message, and unlike the other failures it is not sent to
        // reportFailure.
        val hasIntranet = gateway.checkBytecloudIntranet()
        return if (hasIntranet) {
            MainlandLoginResult.BytecloudReady(
                loginUrl = gateway.buildBytecloudLoginUrl(),
            )
        } else {
            MainlandLoginResult.Failure(
                method = LoginMethod.BYTECLOUD,
                errorCode = BYTECLOUD_NOT_INTRANET_ERROR_CODE,
                errorMessage = null,
                presentation = FailurePresentation.BYTECLOUD_NOT_INTRANET,
            )
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: a pending deletion, then a DOUYIN
     * profile binding, then a reported failure, which ONE_CLICK turns into a phone fallback. The
     * first two return before reportFailure, so they produce no failure event.
     */
    private fun classifyLoginFailure(
        method: LoginMethod,
        failure: GatewayLoginResult.Failure,
    ): MainlandLoginResult {
        val deletionCancelDeadline = failure.extras[EXT_CANCEL_TOKEN] as? String
        // Example: error code 1075 with a cancel_token extra of "abc" yields DeletionPending with
        // that token. The same code with a missing, non-string or blank token falls through to the
        // later checks.
        if (failure.errorCode == 1075 &&
            !deletionCancelDeadline.isNullOrBlank()
        ) {
            return MainlandLoginResult.DeletionPending(
                method = method,
                cancelToken = deletionCancelDeadline,
            )
        }
        if (method == LoginMethod.DOUYIN && !failure.profileKey.isNullOrBlank()) {
            analytics.reportDouyinPhoneBindingRequired()
            return MainlandLoginResult.DouyinPhoneBindingRequired(
                profileKey = failure.profileKey,
            )
        }

        val presentation = failurePresentation(failure = failure, method = method)
        analytics.reportFailure(
            method = method,
            errorCode = failure.errorCode,
            errorMessage = failure.errorMessage,
            failedStep = failure.failedStep,
            presentation = presentation,
        )
        // One-click failures are reported as failures above and then also as a fallback.
        // FallbackToPhone does not carry the computed presentation.
        if (method == LoginMethod.ONE_CLICK) {
            analytics.reportOneClickFallback(
                errorCode = failure.errorCode,
                errorMessage = failure.errorMessage,
            )
            return MainlandLoginResult.FallbackToPhone(
                failure.errorCode,
                failure.errorMessage,
                failure.originErrorCode,
                failure.originErrorMessage,
            )
        }
        return MainlandLoginResult.Failure(
            method = method,
            errorCode = failure.errorCode,
            errorMessage = failure.errorMessage,
            originErrorCode = failure.originErrorCode,
            originErrorMessage = failure.originErrorMessage,
            presentation = presentation,
        )
    }

    private fun failurePresentation(
        failure: GatewayLoginResult.Failure,
        method: LoginMethod,
    ): FailurePresentation {
        // Step checks come before method checks, so a failure whose failedStep is
        // service_unavailable maps to DOUYIN_SERVICE_UNAVAILABLE even for ONE_CLICK. Without a
        // matching step, a DOUYIN failure maps to DOUYIN_AUTH_CANCELLED, and any method not listed
        // maps to LOGIN_FAILED.
        return when {
            failure.failedStep == FAILED_STEP_SERVICE_UNAVAILABLE -> {
                FailurePresentation.DOUYIN_SERVICE_UNAVAILABLE
            }
            failure.failedStep == FAILED_STEP_TRAE_AUTH_AFTER_DOUYIN_AUTH -> {
                FailurePresentation.DOUYIN_AUTH_FAILED
            }
            method == LoginMethod.ONE_CLICK -> FailurePresentation.ONE_CLICK_FAILED
            method == LoginMethod.TRUSTED_DEVICE -> FailurePresentation.TRUSTED_DEVICE_FAILED
            method == LoginMethod.DOUYIN -> FailurePresentation.DOUYIN_AUTH_CANCELLED
            else -> FailurePresentation.LOGIN_FAILED
        }
    }

    /**
     * Used only for exceptions caught in execute, where no gateway failure exists. Here
     * DouyinLogin maps to DOUYIN_AUTH_FAILED rather than the cancelled presentation used for
     * gateway failures. The when has no else, so any new command type needs a branch here.
     */
    private fun failurePresentation(
        command: MainlandLoginCommand,
    ): FailurePresentation {
        return when (command) {
            is MainlandLoginCommand.SendVerificationCode -> FailurePresentation.SEND_CODE_FAILED
            MainlandLoginCommand.OneClickLogin -> FailurePresentation.ONE_CLICK_FAILED
            MainlandLoginCommand.TrustedDeviceLogin -> FailurePresentation.TRUSTED_DEVICE_FAILED
            MainlandLoginCommand.DouyinLogin -> FailurePresentation.DOUYIN_AUTH_FAILED
            MainlandLoginCommand.CheckBytecloud -> FailurePresentation.BYTECLOUD_NOT_INTRANET
            is MainlandLoginCommand.ContinueAfterDeviceLimit -> FailurePresentation.DEVICE_LIMIT
            MainlandLoginCommand.ResolvePhoneInfo -> FailurePresentation.LOGIN_FAILED
            MainlandLoginCommand.LoadRecentPhoneNumbers -> FailurePresentation.LOGIN_FAILED
            is MainlandLoginCommand.DeleteRecentPhoneNumber -> FailurePresentation.PHONE_HISTORY_DELETE_FAILED
            MainlandLoginCommand.CheckTrustedDeviceLoginAvailability -> FailurePresentation.LOGIN_FAILED
        }
    }

    /**
     * UNKNOWN_ERROR_CODE marks failures that came from exceptions rather than from gateway codes.
     * The first four FAILED_STEP values are set by this class when it reports failures; the last
     * two are only compared against the failedStep that a gateway failure supplies.
     */
    private companion object {
        const val UNKNOWN_ERROR_CODE = -1
        const val BYTECLOUD_NOT_INTRANET_ERROR_CODE = -4
        const val EXT_CANCEL_TOKEN = "cancel_token"

        const val FAILED_STEP_SEND_CODE = "send_code"
        const val FAILED_STEP_LIST_DEVICES = "list_device_list"
        const val FAILED_STEP_DEVICE_LIMIT_CONTINUE = "device_limit_continue"
        const val FAILED_STEP_UNEXPECTED = "unexpected"
        const val FAILED_STEP_SERVICE_UNAVAILABLE = "service_unavailable"
        const val FAILED_STEP_TRAE_AUTH_AFTER_DOUYIN_AUTH = "trae_auth_after_douyin_auth"
    }
}
