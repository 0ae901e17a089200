/*
 * Holds the mainland login screen's state and turns user actions into state changes, commands and
 * one-shot effects. The view sends MainlandLoginAction values to onAction. Handlers update the
 * MainlandLoginUiState in mutableState and send MainlandLoginCommand values on commands. Whoever
 * carries a command out passes its MainlandLoginResult back to onResult, which updates state and
 * may emit MainlandLoginEffect values on effects. A login attempt sets activeMethod when its
 * command is sent, and the result that ends the attempt clears it. Initialize must come first,
 * because it starts the phone-info, recent-number and trusted-device loads, and it does so only
 * once per instance.
 */
package com.bytedance.trae.login.fragment

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.login.api.TrustedDeviceLoginRemoteSettings
import com.bytedance.trae.login.api.TrustedDeviceLoginSettings
import com.bytedance.trae.login.flow.FailurePresentation
import com.bytedance.trae.login.flow.LoginMethod
import com.bytedance.trae.login.flow.LoginMode
import com.bytedance.trae.login.flow.MainlandLoginAction
import com.bytedance.trae.login.flow.MainlandLoginCommand
import com.bytedance.trae.login.flow.MainlandLoginEffect
import com.bytedance.trae.login.flow.MainlandLoginEventContextResolver
import com.bytedance.trae.login.flow.MainlandLoginResult
import com.bytedance.trae.login.flow.MainlandLoginUiState
import com.bytedance.trae.login.flow.VerificationCodeSession
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Both dependencies are functions, so tests can swap them. The defaults read the system
 * elapsed-realtime clock and the live login settings.
 */
internal class MainlandLoginViewModel @JvmOverloads constructor(
    private val elapsedRealtimeProvider: () -> Long = { SystemClock.elapsedRealtime() },
    private val shouldAttemptTrustedDeviceLogin: () -> Boolean = {
        shouldAttemptTrustedDeviceLogin(
            runCatching {
                // Settings are read only when initialize invokes this lambda, which happens once
                // per instance. If a read throws, a default is used instead of the exception: the
                // two switches count as enabled, and the last platform becomes an empty string
                // that the top-level check then judges like any other value.
                TrustedDeviceLoginRemoteSettings.isEnabled()
            }.getOrDefault(true),
            runCatching {
                TrustedDeviceLoginSettings.isSaveLoginInfoEnabled()
            }.getOrDefault(true),
            runCatching {
                TraeAuthStorage.lastLoginPlatform
            }.getOrDefault(""),
        )
    },
) : ViewModel() {
    // Every handler reads value, builds a copy and writes it back, with no locking. Each update
    // assumes nothing else writes in between. Coroutines launched in viewModelScope run on the
    // main dispatcher.
    private val mutableState = MutableStateFlow(MainlandLoginUiState())
    val state: StateFlow<MainlandLoginUiState> = mutableState.asStateFlow()

    // Commands and effects use buffered channels rather than state, so each is delivered once.
    // receiveAsFlow hands each element to a single collector, and elements sent while nobody
    // collects wait in the buffer. trySend never suspends the caller.
    private val commandChannel = Channel<MainlandLoginCommand>(Channel.BUFFERED)
    val commands: Flow<MainlandLoginCommand> = commandChannel.receiveAsFlow()

    private val effectChannel = Channel<MainlandLoginEffect>(Channel.BUFFERED)
    val effects: Flow<MainlandLoginEffect> = effectChannel.receiveAsFlow()

    // Guards the one-time loads in initialize. Later Initialize actions, such as those from a
    // recreated view, only re-show a pending agreement dialog.
    private var initialized = false
    // The login method waiting on the agreement dialog. While it is non-null, requestLogin drops
    // new requests, so only one dialog is open at a time. Only requestLogin and
    // onAgreementDecision clear it.
    private var pendingAgreementMethod: LoginMethod? = null
    // Set when an OpenVerificationCode effect is sent, and cleared only by a
    // VerificationCodeSessionUpdated action. Until then, further opens are dropped.
    private var verificationNavigationPending = false

    fun onAction(action: MainlandLoginAction) {
        when (action) {
            MainlandLoginAction.Initialize -> initialize()
            is MainlandLoginAction.PhoneNumberChanged -> updatePhoneNumber(action.phoneNumber)
            is MainlandLoginAction.RecentPhoneSelected -> selectRecentPhoneNumber(
                action.phoneNumber,
            )
            is MainlandLoginAction.RecentPhoneDeleteClicked -> deleteRecentPhoneNumber(
                action.phoneNumber,
            )
            MainlandLoginAction.SwitchToPhone -> switchToPhone()
            MainlandLoginAction.AgreementToggled -> toggleAgreement()
            MainlandLoginAction.PrimaryLoginClicked -> onPrimaryLoginClicked()
            MainlandLoginAction.TrustedDeviceLoginClicked -> trustedDeviceLogin()
            MainlandLoginAction.OtherAccountLoginClicked -> showOtherAccountLogin()
            is MainlandLoginAction.OtherLoginClicked -> requestLogin(action.method)
            is MainlandLoginAction.AgreementDecision -> onAgreementDecision(action.accepted)
            is MainlandLoginAction.VerificationCodeSessionUpdated -> {
                updateVerificationCodeSession(action)
            }
            is MainlandLoginAction.DeviceLimitDecision -> onDeviceLimitDecision(action)
            is MainlandLoginAction.DeletionPendingDecision -> onDeletionPendingDecision(action)
            // Closing needs no state change, so the effect is sent directly.
            MainlandLoginAction.CloseClicked -> effectChannel.trySend(
                MainlandLoginEffect.CloseHost,
            )
        }
    }

    // Results that end a login attempt clear activeMethod before sending their effect. So
    // activeMethod is already null when the collector handles that effect.
    fun onResult(result: MainlandLoginResult) {
        when (result) {
            is MainlandLoginResult.RecentPhoneNumbersLoaded -> mutableState.value =
                mutableState.value.copy(recentPhoneNumbers = result.phoneNumbers)
            // A failed history load keeps whatever list is already in state.
            MainlandLoginResult.RecentPhoneNumbersUnavailable -> Unit
            is MainlandLoginResult.RecentPhoneNumberDeleted -> {
                // The row is removed only here, on confirmation, not when the delete was
                // requested. Until then it stays listed and is marked in
                // deletingRecentPhoneNumbers.
                val state = mutableState.value
                mutableState.value = state.copy(
                    recentPhoneNumbers = state.recentPhoneNumbers.filterNot {
                        it.phoneNumber == result.phoneNumber
                    },
                    deletingRecentPhoneNumbers =
                        state.deletingRecentPhoneNumbers - result.phoneNumber,
                )
            }
            is MainlandLoginResult.RecentPhoneNumberDeleteFailed -> {
                // On failure the row is kept and only unmarked, so deleteRecentPhoneNumber will
                // accept another try for it.
                val state = mutableState.value
                mutableState.value = state.copy(
                    deletingRecentPhoneNumbers =
                        state.deletingRecentPhoneNumbers - result.phoneNumber,
                )
                effectChannel.trySend(
                    MainlandLoginEffect.ShowMessage(
                        presentation = FailurePresentation.PHONE_HISTORY_DELETE_FAILED,
                    ),
                )
            }
            is MainlandLoginResult.PhoneInfoReady -> {
                val state = mutableState.value
                // One-click mode replaces phone input only if the user has neither locked phone
                // input nor typed anything. For example, after the user types 138 the number is
                // not blank, so only preloadCompleted is set and the typed number stays.
                mutableState.value = if (!state.phoneInputLocked && state.phoneNumber.isBlank()) {
                    state.copy(
                        mode = LoginMode.OneClick(result.maskedPhone, result.carrier),
                        preloadCompleted = true,
                    )
                } else {
                    state.copy(preloadCompleted = true)
                }
            }
            is MainlandLoginResult.PhoneInfoUnavailable -> mutableState.value =
                mutableState.value.copy(preloadCompleted = true)
            is MainlandLoginResult.TrustedDeviceLoginAvailability -> {
                // Records the check outcome and profile without touching activeMethod.
                val state = mutableState.value
                mutableState.value = state.copy(
                    trustedDeviceCheckCompleted = true,
                    trustedDeviceLoginAvailable = result.available,
                    trustedDeviceProfile = result.profile,
                )
            }
            // Unlike an availability result, this also clears activeMethod and the profile, and
            // marks the check done with no trusted-device login offered.
            MainlandLoginResult.TrustedDeviceLoginUnavailable -> mutableState.value =
                mutableState.value.copy(
                    activeMethod = null,
                    trustedDeviceCheckCompleted = true,
                    trustedDeviceLoginAvailable = false,
                    trustedDeviceProfile = null,
                )
            is MainlandLoginResult.SendCodeSuccess -> {
                // The resend time is absolute on the elapsed-realtime clock, and negative delays
                // count as zero. For example, now = 100000 ms with a 60 s delay gives 160000. With
                // -5 s it gives 100000, so resend is available at once.
                val session = VerificationCodeSession(
                    phoneNumber = result.phoneNumber,
                    resendAvailableAtElapsedRealtimeMs = elapsedRealtimeProvider() +
                        result.resendDelaySeconds.coerceAtLeast(0) * MILLIS_PER_SECOND,
                )
                // The session is stored before navigating, so a later PHONE request for the same
                // number can reopen it instead of sending another code.
                mutableState.value = mutableState.value.copy(
                    activeMethod = null,
                    verificationCodeSession = session,
                )
                // codeSent = true tells the verification screen a code was just sent. The effect
                // is dropped if a navigation is still pending.
                openVerificationCode(session, codeSent = true)
            }
            is MainlandLoginResult.LoginSuccess -> {
                clearActiveMethod()
                effectChannel.trySend(MainlandLoginEffect.NavigateHome)
            }
            is MainlandLoginResult.FallbackToPhone -> mutableState.value =
                mutableState.value.copy(
                    mode = LoginMode.PhoneInput,
                    activeMethod = null,
                    phoneInputLocked = true,
                )
            is MainlandLoginResult.DouyinPhoneBindingRequired -> {
                // Each of these outcomes ends the attempt here and hands the next step to the UI
                // as an effect.
                clearActiveMethod()
                effectChannel.trySend(
                    MainlandLoginEffect.OpenDouyinPhoneBinding(result.profileKey),
                )
            }
            is MainlandLoginResult.DeletionPending -> {
                clearActiveMethod()
                effectChannel.trySend(
                    MainlandLoginEffect.ShowDeletionPending(result.method, result.cancelToken),
                )
            }
            is MainlandLoginResult.DeviceLimit -> {
                clearActiveMethod()
                effectChannel.trySend(
                    MainlandLoginEffect.ShowDeviceLimit(
                        method = result.method,
                        devices = result.devices,
                        extras = result.extras,
                    ),
                )
            }
            is MainlandLoginResult.BytecloudReady -> {
                clearActiveMethod()
                effectChannel.trySend(
                    MainlandLoginEffect.OpenBytecloud(result.loginUrl),
                )
            }
            is MainlandLoginResult.Failure -> {
                clearActiveMethod()
                effectChannel.trySend(
                    MainlandLoginEffect.ShowMessage(
                        result.presentation,
                        result.errorMessage,
                    ),
                )
            }
            is MainlandLoginResult.Cancelled -> {
                // Only a cancel for the method currently in flight clears it. A null method or a
                // mismatched one leaves the current attempt alone. For example, with activeMethod
                // DOUYIN, Cancelled(ONE_CLICK) changes nothing.
                if (result.method != null && mutableState.value.activeMethod == result.method) {
                    clearActiveMethod()
                }
            }
        }
    }

    /**
     * Runs [execute] in the view model scope so the command outlives the view,
     * feeding its result back into [onResult]. Returns false if the command
     * is not meant to survive view recreation.
     */
    internal fun executeAcrossViewRecreation(
        command: MainlandLoginCommand,
        execute: suspend (MainlandLoginCommand) -> MainlandLoginResult,
    ): Boolean {
        // Only CheckTrustedDeviceLoginAvailability and TrustedDeviceLogin pass. For any other
        // command nothing is launched and false is returned.
        if (!command.survivesViewRecreation()) return false
        viewModelScope.launch {
            // viewModelScope is cancelled when the view model is cleared, so a result cannot reach
            // onResult after onCleared.
            onResult(execute(command))
        }
        return true
    }

    private fun initialize() {
        // This check runs before the once-only guard. A dialog still pending when the view was
        // recreated is therefore shown again to the new view.
        pendingAgreementMethod?.let { method ->
            effectChannel.trySend(MainlandLoginEffect.ShowAgreementDialog(method))
        }
        if (initialized) return
        initialized = true
        // Each load reports back through its own onResult call, so these results can arrive in any
        // order.
        commandChannel.trySend(MainlandLoginCommand.ResolvePhoneInfo)
        commandChannel.trySend(MainlandLoginCommand.LoadRecentPhoneNumbers)
        if (shouldAttemptTrustedDeviceLogin()) {
            commandChannel.trySend(MainlandLoginCommand.CheckTrustedDeviceLoginAvailability)
        } else {
            // When the check is skipped it is still marked completed, so state never waits for an
            // availability result that will not come.
            mutableState.value = mutableState.value.copy(
                trustedDeviceCheckCompleted = true,
                trustedDeviceLoginAvailable = false,
            )
        }
    }

    // Numbers not in the current history are ignored, such as a tap on a row that was just
    // removed. A match goes through updatePhoneNumber like typed input.
    private fun selectRecentPhoneNumber(phoneNumber: String) {
        val selected = mutableState.value.recentPhoneNumbers.any {
            it.phoneNumber == phoneNumber
        }
        if (selected) {
            updatePhoneNumber(phoneNumber)
        }
    }

    // Each guard blocks one case: a busy state, a number that does not match PHONE_NUMBER_REGEX, a
    // number not in the history, or a delete already in flight for it. Repeated taps on one row
    // therefore send a single command.
    private fun deleteRecentPhoneNumber(phoneNumber: String) {
        val state = mutableState.value
        if (
            state.isBusy ||
            !phoneNumber.matches(PHONE_NUMBER_REGEX) ||
            state.recentPhoneNumbers.none { it.phoneNumber == phoneNumber } ||
            phoneNumber in state.deletingRecentPhoneNumbers
        ) {
            return
        }
        // The number is marked as deleting before the command goes out. RecentPhoneNumberDeleted
        // or RecentPhoneNumberDeleteFailed removes the mark.
        mutableState.value = state.copy(
            deletingRecentPhoneNumbers = state.deletingRecentPhoneNumbers + phoneNumber,
        )
        commandChannel.trySend(
            MainlandLoginCommand.DeleteRecentPhoneNumber(phoneNumber = phoneNumber),
        )
    }

    // Keeps digits only and cuts the result to PHONE_NUMBER_LENGTH. For example, "138 1234-56789"
    // becomes "13812345678".
    private fun updatePhoneNumber(rawPhoneNumber: String) {
        val phoneNumber = rawPhoneNumber
            .filter { it.isDigit() }
            .take(PHONE_NUMBER_LENGTH)
        val state = mutableState.value
        val previousSession = state.verificationCodeSession
        // Any input switches to phone mode. Once a digit is entered, phone input locks and the
        // trusted-device option is dismissed; emptying the field clears neither flag. A stored
        // code session survives only if it belongs to exactly the new number.
        mutableState.value = state.copy(
            mode = LoginMode.PhoneInput,
            phoneNumber = phoneNumber,
            phoneInputLocked = state.phoneInputLocked || phoneNumber.isNotEmpty(),
            trustedDeviceLoginDismissed =
                state.trustedDeviceLoginDismissed || phoneNumber.isNotEmpty(),
            verificationCodeSession = previousSession?.takeIf {
                it.phoneNumber == phoneNumber
            },
        )
    }

    // Like typing a number, this locks phone input and dismisses the trusted-device option, so a
    // later PhoneInfoReady cannot switch back to one-click mode.
    private fun switchToPhone() {
        val state = mutableState.value
        if (state.isBusy) return
        mutableState.value = state.copy(
            mode = LoginMode.PhoneInput,
            phoneInputLocked = true,
            trustedDeviceLoginDismissed = true,
        )
    }

    // Toggling the agreement also dismisses the trusted-device option.
    private fun toggleAgreement() {
        val state = mutableState.value
        if (state.isBusy) return
        mutableState.value = state.copy(
            agreementChecked = !state.agreementChecked,
            trustedDeviceLoginDismissed = true,
        )
    }

    // The primary button's method follows the current mode.
    private fun onPrimaryLoginClicked() {
        requestLogin(
            when (mutableState.value.mode) {
                LoginMode.PhoneInput -> LoginMethod.PHONE
                is LoginMode.OneClick -> LoginMethod.ONE_CLICK
            },
        )
    }

    // Tapping the trusted-device button counts as accepting the agreement. It checks the box in
    // state and bypasses the agreement dialog.
    private fun trustedDeviceLogin() {
        val state = mutableState.value
        if (state.isBusy || !state.showTrustedDeviceLogin) return
        mutableState.value = state.copy(agreementChecked = true)
        requestLogin(LoginMethod.TRUSTED_DEVICE, agreementAlreadyChecked = true)
    }

    // Only hides the trusted-device option; no command is sent.
    private fun showOtherAccountLogin() {
        val state = mutableState.value
        if (state.isBusy || !state.showTrustedDeviceLogin) return
        mutableState.value = state.copy(trustedDeviceLoginDismissed = true)
    }

    private fun requestLogin(
        method: LoginMethod,
        agreementAlreadyChecked: Boolean = false,
    ) {
        // Requests are dropped while busy, for a PHONE login with an invalid number, or for a
        // TRUSTED_DEVICE login when that option is not shown.
        val initialState = mutableState.value
        if (initialState.isBusy) return
        if (method == LoginMethod.PHONE && !initialState.isPhoneNumberValid) return
        if (method == LoginMethod.TRUSTED_DEVICE && !initialState.showTrustedDeviceLogin) return
        // Any method other than TRUSTED_DEVICE dismisses the trusted-device option. The change is
        // written to state at once, so it holds even if the agreement gate below stops the
        // request.
        val state = if (method == LoginMethod.TRUSTED_DEVICE || initialState.trustedDeviceLoginDismissed) {
            initialState
        } else {
            initialState.copy(trustedDeviceLoginDismissed = true).also { mutableState.value = it }
        }

        // Without agreement, the method is parked and a dialog is requested. If a method is
        // already parked, the request is dropped, so two quick taps show one dialog.
        if (!state.agreementChecked && !agreementAlreadyChecked) {
            if (pendingAgreementMethod != null) return
            pendingAgreementMethod = method
            effectChannel.trySend(MainlandLoginEffect.ShowAgreementDialog(method))
            return
        }

        // Reaching this point means agreement is settled, so any parked method is cleared.
        pendingAgreementMethod = null
        when (method) {
            LoginMethod.PHONE -> {
                // An existing session reopens the verification screen with codeSent = false
                // instead of sending another code. activeMethod stays unset in that case.
                if (state.hasVerificationCodeSession) {
                    val existingSession = requireNotNull(state.verificationCodeSession)
                    openVerificationCode(existingSession, codeSent = false)
                } else {
                    mutableState.value = state.copy(activeMethod = method)
                    commandChannel.trySend(
                        MainlandLoginCommand.SendVerificationCode(state.phoneNumber),
                    )
                }
            }
            LoginMethod.ONE_CLICK -> {
                // A ONE_CLICK request is dropped unless the mode is OneClick. This covers, for
                // example, a request arriving through OtherLoginClicked while in phone input.
                if (state.mode !is LoginMode.OneClick) return
                mutableState.value = state.copy(activeMethod = method)
                commandChannel.trySend(MainlandLoginCommand.OneClickLogin)
            }
            LoginMethod.TRUSTED_DEVICE -> {
                mutableState.value = state.copy(activeMethod = method)
                commandChannel.trySend(MainlandLoginCommand.TrustedDeviceLogin)
            }
            LoginMethod.DOUYIN -> {
                mutableState.value = state.copy(activeMethod = method)
                commandChannel.trySend(MainlandLoginCommand.DouyinLogin)
            }
            LoginMethod.BYTECLOUD -> {
                mutableState.value = state.copy(activeMethod = method)
                commandChannel.trySend(MainlandLoginCommand.CheckBytecloud)
            }
            // Enterprise login sets no activeMethod; it only hands off through an effect.
            LoginMethod.ENTERPRISE -> effectChannel.trySend(MainlandLoginEffect.OpenEnterpriseLogin)
        }
    }

    // The parked method is cleared whatever the answer, and a decline drops the request. On
    // accept, the box is checked in state and requestLogin runs again. It re-applies its busy and
    // validity checks but skips the agreement gate.
    private fun onAgreementDecision(accepted: Boolean) {
        val method = pendingAgreementMethod
        pendingAgreementMethod = null
        if (accepted && method != null) {
            val state = mutableState.value
            mutableState.value = state.copy(agreementChecked = true)
            requestLogin(method, agreementAlreadyChecked = true)
        }
    }

    private fun updateVerificationCodeSession(
        action: MainlandLoginAction.VerificationCodeSessionUpdated,
    ) {
        // Any report from the verification screen ends the pending navigation, even if it is
        // ignored below.
        verificationNavigationPending = false
        val state = mutableState.value
        // The new resend time is kept only if both the typed number and the stored session still
        // match the reported number. If the user changed the number meanwhile, the update is
        // ignored.
        if (
            state.phoneNumber == action.phoneNumber &&
            state.verificationCodeSession?.phoneNumber == action.phoneNumber
        ) {
            mutableState.value = state.copy(
                verificationCodeSession = VerificationCodeSession(
                    phoneNumber = action.phoneNumber,
                    resendAvailableAtElapsedRealtimeMs =
                        action.resendAvailableAtElapsedRealtimeMs,
                ),
            )
        }
    }

    // At most one OpenVerificationCode effect is outstanding until the verification screen reports
    // back through VerificationCodeSessionUpdated.
    private fun openVerificationCode(
        session: VerificationCodeSession,
        codeSent: Boolean,
    ) {
        if (verificationNavigationPending) return
        verificationNavigationPending = true
        effectChannel.trySend(
            MainlandLoginEffect.OpenVerificationCode(
                phoneNumber = session.phoneNumber,
                resendAvailableAtElapsedRealtimeMs =
                    session.resendAvailableAtElapsedRealtimeMs,
                codeSent = codeSent,
            ),
        )
    }

    private fun onDeviceLimitDecision(action: MainlandLoginAction.DeviceLimitDecision) {
        // Declining only shows the device-limit message. Continuing resumes the same method with
        // the action's extras, unless the state is busy.
        if (!action.continueLogin) {
            effectChannel.trySend(
                MainlandLoginEffect.ShowMessage(FailurePresentation.DEVICE_LIMIT),
            )
            return
        }
        val state = mutableState.value
        if (state.isBusy) return
        mutableState.value = state.copy(activeMethod = action.method)
        commandChannel.trySend(
            MainlandLoginCommand.ContinueAfterDeviceLimit(
                method = action.method,
                extras = action.extras,
            ),
        )
    }

    private fun onDeletionPendingDecision(
        action: MainlandLoginAction.DeletionPendingDecision,
    ) {
        // Only a restored account navigates home. Otherwise nothing changes, because activeMethod
        // was already cleared when DeletionPending arrived.
        if (action.restored) {
            effectChannel.trySend(MainlandLoginEffect.NavigateHome)
        }
    }

    private fun clearActiveMethod() {
        mutableState.value = mutableState.value.copy(activeMethod = null)
    }

    override fun onCleared() {
        // Closing the channels completes the commands and effects flows once their buffered
        // elements are consumed.
        commandChannel.close()
        effectChannel.close()
        super.onCleared()
    }

    private companion object {
        const val PHONE_NUMBER_LENGTH = 11
        const val MILLIS_PER_SECOND = 1_000L
        /**
         * Matches 11 digits starting with 1. It is checked only for deletions, while typed input
         * is limited by length alone.
         */
        val PHONE_NUMBER_REGEX = Regex("""^1\d{10}$""")
    }
}

/**
 * The platform rule lives in MainlandLoginEventContextResolver.
 */
fun shouldAttemptTrustedDeviceLoginForLastPlatform(lastPlatform: String): Boolean =
    MainlandLoginEventContextResolver.isTrustedDevicePlatform(lastPlatform)

/**
 * All three conditions must hold. The constructor's default passes the stored settings here,
 * falling back to defaults when a read fails.
 */
fun shouldAttemptTrustedDeviceLogin(
    featureEnabled: Boolean,
    saveLoginInfoEnabled: Boolean,
    lastPlatform: String,
): Boolean = featureEnabled &&
    saveLoginInfoEnabled &&
    shouldAttemptTrustedDeviceLoginForLastPlatform(lastPlatform)

/**
 * Only commands listed here are launched by executeAcrossViewRecreation.
 */
private fun MainlandLoginCommand.survivesViewRecreation(): Boolean =
    this == MainlandLoginCommand.CheckTrustedDeviceLoginAvailability ||
        this == MainlandLoginCommand.TrustedDeviceLogin
