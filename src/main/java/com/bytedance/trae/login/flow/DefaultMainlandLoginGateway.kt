/*
 * Adapts callback-based phone, one-key, Douyin, trusted-device and auth-manager login APIs into
 * suspend functions that return gateway result types. Phone info resolution drives a shared
 * preload store through start, wait and at most one forced retry, and a timeout marks a stuck
 * request as failed. Each callback bridge uses suspendCancellableCoroutine with an AtomicBoolean
 * flag shared by cancellation and every callback, so late callbacks after cancellation or
 * completion are dropped. Two pieces of instance state persist across calls: the retry-spent flag
 * and a cached trusted-device account that is cleared whenever the feature toggle reads false.
 */
package com.bytedance.trae.login.flow

import android.app.Activity
import com.bytedance.sdk.account.api.call.UserApiResponse
import com.bytedance.sdk.account.mobile.thread.call.RecentOneLoginCallback
import com.bytedance.trae.login.AccountUtils
import com.bytedance.trae.login.IVerificationCodeCallback
import com.bytedance.trae.login.PhoneLogin
import com.bytedance.trae.login.PhoneOneKeyPlatform
import com.bytedance.trae.login.PhoneOneKeyPreloadStore
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.IAccountCallback
import com.bytedance.trae.login.api.IDouyinLoginService
import com.bytedance.trae.login.api.LoginPlatform
import com.bytedance.trae.login.api.TrustedDeviceLoginRemoteSettings
import com.bytedance.trae.login.api.TrustedDeviceLoginSettings
import com.bytedance.trae.login.bytecloud.BytecloudAuthManager
import com.bytedance.trae.login.service.AccountHelper
import com.bytedance.trae.login.traeauth.ListDevicesResult
import com.bytedance.trae.login.traeauth.TraeAuthManager
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

/**
 * Every collaborator has an SDK-backed default and can be replaced through the constructor.
 * activityProvider is called on each Douyin login, and trustedDeviceLoginEnabled is re-evaluated
 * on every trusted-device lookup, so a toggle change applies without rebuilding the gateway. The
 * default toggle needs both the remote switch and the local save-login-info setting to be on.
 */
class DefaultMainlandLoginGateway(
    private val activityProvider: () -> Activity?,
    private val phoneLogin: PhoneLogin = PhoneLogin(),
    private val preloadStore: PhoneOneKeyPreloadStore = AccountUtils.getPhoneOneKeyPreloadStore(),
    private val recentPhoneHistoryStore: RecentPhoneHistoryStore = AccountSdkRecentPhoneHistoryStore(),
    private val trustedDeviceAccountStore: TrustedDeviceAccountStore = AccountSdkTrustedDeviceAccountStore(),
    private val trustedDeviceOneLoginApi: TrustedDeviceOneLoginApi = AccountSdkTrustedDeviceOneLoginApi(),
    private val trustedDeviceLoginEnabled: () -> Boolean = {
        TrustedDeviceLoginRemoteSettings.isEnabled() &&
            TrustedDeviceLoginSettings.isSaveLoginInfoEnabled()
    }
) : MainlandLoginGateway {

    private companion object {
        /**
         * Applies to each wait on one Loading request. When it expires, that request is failed in
         * the store, so a stuck preload cannot keep resolvePhoneInfo waiting forever.
         */
        const val PHONE_INFO_WAIT_TIMEOUT_MS = 8_000L
        /**
         * Cap on distinct recent numbers returned, applied after sorting newest first and removing
         * duplicates.
         */
        const val RECENT_PHONE_NUMBER_LIMIT = 5
        const val EXT_FAILED_STEP = "failed_step"
        const val FAILED_STEP_HOST_UNAVAILABLE = "host_unavailable"
        const val FAILED_STEP_SERVICE_UNAVAILABLE = "service_unavailable"
        const val FAILED_STEP_TRUSTED_DEVICE_LOGIN = "trusted_device_login"
        const val FAILED_STEP_TRAE_AUTH_AFTER_TRUSTED_DEVICE_LOGIN = "trae_auth_after_trusted_device_login"
        const val INVALID_PHONE_INFO = "invalid_phone_info"
        const val PHONE_INFO_TIMEOUT_ERROR_CODE = "phone_info_timeout"
        const val HOST_UNAVAILABLE_ERROR_CODE = -2
        const val SERVICE_UNAVAILABLE_ERROR_CODE = -3
        const val UNKNOWN_ERROR_CODE = -1
        /**
         * Accepts exactly eleven digits with a leading 1. A twelve-digit string, or one with a "+"
         * prefix or spaces, fails. It is used both to filter history and to guard deletion.
         */
        val PHONE_NUMBER_REGEX = Regex("^1\\d{10}$")
        /**
         * History records whose loginType is outside this set are dropped before any other
         * filtering.
         */
        val PHONE_LOGIN_TYPES = setOf(1, 2, 3)
    }

    // Set when a forced retry is issued and never reset, so one gateway instance force-retries a
    // failed preload at most once across all resolvePhoneInfo calls.
    private var preloadRetryAttempted = false
    // Reused while the feature stays enabled. A null load result is not cached, so the next lookup
    // asks the store again.
    private var trustedDeviceAccount: TrustedDeviceAccount? = null

    // The first when chooses how to drive the preload and which source tag to report. Idle starts
    // it, Loading joins the running request, Ready reuses the cached result, and Failed is
    // force-retried once. After that, the code waits for Ready or Failed before building the
    // result.
    override suspend fun resolvePhoneInfo(): GatewayPhoneInfoResult {
        var phoneInfoSource = when (val state = preloadStore.state.value) {
            PhoneOneKeyPreloadStore.State.Idle -> {
                preloadStore.ensureStarted()
                PhoneInfoSource.STARTED
            }

            is PhoneOneKeyPreloadStore.State.Loading -> PhoneInfoSource.WAIT_IN_FLIGHT
            is PhoneOneKeyPreloadStore.State.Ready -> PhoneInfoSource.CACHE_HIT
            is PhoneOneKeyPreloadStore.State.Failed -> {
                // Once the single retry has been spent, a stored failure is returned immediately
                // without starting or waiting for anything.
                if (preloadRetryAttempted) return state.toUnavailable()
                preloadRetryAttempted = true
                preloadStore.ensureStarted(forceRetry = true)
                PhoneInfoSource.RETRIED
            }
        }
        // A failure after starting, joining or reusing gets one forced retry if none was spent,
        // and the source becomes RETRIED. Example: Idle gives STARTED; the wait ends Failed; the
        // retry makes the source RETRIED; a second Failed is returned as Unavailable with
        // REQUEST_FAILED.
        val initialTerminalState = awaitPhoneInfoTerminalState()
        val terminalState = if (
            initialTerminalState is PhoneOneKeyPreloadStore.State.Failed &&
            !preloadRetryAttempted
        ) {
            preloadRetryAttempted = true
            preloadStore.ensureStarted(forceRetry = true)
            phoneInfoSource = PhoneInfoSource.RETRIED
            awaitPhoneInfoTerminalState()
        } else {
            initialTerminalState
        }
        return when (terminalState) {
            is PhoneOneKeyPreloadStore.State.Ready -> {
                // A Ready state can still be unusable. A blank masked phone, a null carrier or an
                // UNKNOWN carrier yields Unavailable with INVALID_INFO, keeping the store's
                // duration.
                val maskedPhone = terminalState.info.maskPhone.orEmpty()
                val carrier = terminalState.info.carrier
                if (maskedPhone.isBlank() || carrier == null || carrier == PhoneOneKeyPlatform.UNKNOWN) {
                    GatewayPhoneInfoResult.Unavailable(
                        errorCode = INVALID_PHONE_INFO,
                        errorMessage = "Phone info is incomplete",
                        durationMs = terminalState.durationMs,
                        reason = PhoneInfoUnavailableReason.INVALID_INFO
                    )
                } else {
                    GatewayPhoneInfoResult.Ready(
                        maskedPhone = maskedPhone,
                        carrier = carrier,
                        source = phoneInfoSource,
                        durationMs = terminalState.durationMs
                    )
                }
            }

            is PhoneOneKeyPreloadStore.State.Failed -> terminalState.toUnavailable()
            else -> throw IllegalStateException("Phone preload did not reach a terminal state")
        }
    }

    // Loops because a wait can end on a newer Loading request, which is then waited on in turn. It
    // returns only Ready or Failed. Idle is a precondition failure, because resolvePhoneInfo
    // always starts the preload before calling this.
    private suspend fun awaitPhoneInfoTerminalState(): PhoneOneKeyPreloadStore.State {
        while (true) {
            when (val state = preloadStore.state.value) {
                is PhoneOneKeyPreloadStore.State.Ready,
                is PhoneOneKeyPreloadStore.State.Failed -> return state

                is PhoneOneKeyPreloadStore.State.Loading -> {
                    // Waits for a terminal state or a newer request; null means the wait timed out.
                    val observedState = withTimeoutOrNull(PHONE_INFO_WAIT_TIMEOUT_MS) {
                        // A Loading state with a different requestId ends the wait so the loop can
                        // follow the newer request. The same request, or Idle, keeps waiting.
                        preloadStore.state.first { nextState ->
                            when (nextState) {
                                is PhoneOneKeyPreloadStore.State.Ready -> true
                                is PhoneOneKeyPreloadStore.State.Failed -> true
                                is PhoneOneKeyPreloadStore.State.Loading -> nextState.requestId != state.requestId
                                PhoneOneKeyPreloadStore.State.Idle -> false
                            }
                        }
                    }
                    // On timeout, the request is failed by its own id rather than by whatever is
                    // current. The loop then re-reads the store and handles the resulting state
                    // through the same branches.
                    if (observedState == null) {
                        preloadStore.failLoadingRequest(
                            requestId = state.requestId,
                            errorCode = PHONE_INFO_TIMEOUT_ERROR_CODE,
                            errorMessage = "Phone info request timed out"
                        )
                    }
                }

                PhoneOneKeyPreloadStore.State.Idle ->
                    throw IllegalStateException("Phone preload was not started")
            }
        }
    }

    // Any error other than cancellation becomes Unavailable. CancellationException is rethrown so
    // coroutine cancellation still propagates to the caller.
    override suspend fun loadRecentPhoneNumbers(): GatewayRecentPhoneHistoryResult {
        return try {
            val history = recentPhoneHistoryStore.load()
            GatewayRecentPhoneHistoryResult.Loaded(history.toRecentPhoneNumbers())
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
            GatewayRecentPhoneHistoryResult.Unavailable
        }
    }

    // A string that fails the pattern returns false without touching the store. A number with
    // surrounding spaces is therefore rejected here, even though history loading trims.
    override suspend fun deleteRecentPhoneNumber(phoneNumber: String): Boolean {
        if (!PHONE_NUMBER_REGEX.matches(phoneNumber)) return false
        return recentPhoneHistoryStore.delete(phoneNumber)
    }

    // The first of onSendSuccess or onSendFailure resumes the coroutine through resumeOnce with
    // the shared completed flag. Success carries the resend delay in seconds.
    override suspend fun sendVerificationCode(
        phoneNumber: String
    ): GatewaySendCodeResult = suspendCancellableCoroutine { continuation ->
        val completed = AtomicBoolean(false)
        // Setting the flag on cancellation makes any later SDK callback skip resuming the already
        // cancelled continuation.
        continuation.invokeOnCancellation { completed.set(true) }
        phoneLogin.sendCode(
            phone = phoneNumber,
            callback = object : IVerificationCodeCallback {
                override fun onSendSuccess(resendDelaySeconds: Int) {
                    resumeOnce(
                        continuation = continuation,
                        completed = completed,
                        value = GatewaySendCodeResult.Success(resendDelaySeconds)
                    )
                }

                override fun onSendFailure(
                    errorCode: Int,
                    errorMessage: String?,
                    originErrorCode: Int?,
                    originErrorMessage: String?
                ) {
                    resumeOnce(
                        continuation = continuation,
                        completed = completed,
                        value = GatewaySendCodeResult.Failure(
                            errorCode = errorCode,
                            errorMessage = errorMessage,
                            originErrorCode = originErrorCode,
                            originErrorMessage = originErrorMessage
                        )
                    )
                }
            },
            isIMS4100Login = false,
            authGrant = null,
            enableOneClickLogin = true,
            enableMainlandMobileCaptcha = true
        )
    }

    // Available only when the toggle is on and an account loads. Load errors other than
    // cancellation count as Unavailable.
    override suspend fun trustedDeviceLoginAvailability(): GatewayTrustedDeviceLoginAvailability {
        val account = resolveTrustedDeviceAccount()
            ?: return GatewayTrustedDeviceLoginAvailability.Unavailable
        return GatewayTrustedDeviceLoginAvailability.Available(account.profile)
    }

    // Unavailable means no account could be resolved. Otherwise, whatever the login attempt
    // produces, whether success, failure or device limit, is wrapped in Completed.
    override suspend fun trustedDeviceLogin(): GatewayTrustedDeviceLoginResult {
        val account = resolveTrustedDeviceAccount()
            ?: return GatewayTrustedDeviceLoginResult.Unavailable
        return GatewayTrustedDeviceLoginResult.Completed(
            loginResult = completeTrustedDeviceLogin(account)
        )
    }

    // One-key login goes through the same IAccountCallback bridge as Douyin login.
    override suspend fun oneClickLogin(): GatewayLoginResult =
        awaitAccountResult { callback -> phoneLogin.doOneKeyLogin(callback, authFrom = null) }

    override suspend fun douyinLogin(): GatewayLoginResult {
        // The host activity and the Douyin service are looked up on each call. A missing activity
        // fails with -2 and host_unavailable; a missing service fails with -3 and
        // service_unavailable, before any login starts.
        val activity = activityProvider() ?: return hostUnavailable()
        val service = ServiceManager.get()?.getService(IDouyinLoginService::class.java)
            ?: return GatewayLoginResult.Failure(
                errorCode = SERVICE_UNAVAILABLE_ERROR_CODE,
                errorMessage = "Douyin login service is unavailable",
                failedStep = FAILED_STEP_SERVICE_UNAVAILABLE
            )
        return awaitAccountResult { callback ->
            service.authorize(activity, callback, authFrom = null)
        }
    }

    // The toggle is checked before the cache, so switching the feature off also discards the
    // cached account. While enabled, the cached account short-circuits the store load.
    private suspend fun resolveTrustedDeviceAccount(): TrustedDeviceAccount? {
        if (!trustedDeviceLoginEnabled()) {
            trustedDeviceAccount = null
            return null
        }
        trustedDeviceAccount?.let { return it }
        return try {
            trustedDeviceAccountStore.load()?.also { account ->
                trustedDeviceAccount = account
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
            null
        }
    }

    // Runs in two stages: the trusted-device SDK login, then the auth manager's passport step.
    // Only when both succeed is the status set to LOGGED_IN and Success returned. An SDK error
    // fails with step trusted_device_login, an auth failure fails with the post-login step, and a
    // device limit returns DeviceLimit carrying is_new_user.
    private suspend fun completeTrustedDeviceLogin(
        account: TrustedDeviceAccount
    ): GatewayLoginResult = suspendCancellableCoroutine { continuation ->
        val completed = AtomicBoolean(false)
        continuation.invokeOnCancellation { completed.set(true) }
        try {
            trustedDeviceOneLoginApi.login(
                account = account,
                callback = object : RecentOneLoginCallback() {
                    override fun onSuccess(response: UserApiResponse?) {
                        // This guard runs before any side effects, so a cancelled or finished call
                        // neither records new-user state nor starts the auth step. It only reads
                        // the flag; the actual resumption still goes through resumeOnce.
                        if (completed.get() || !continuation.isActive) return
                        // A null response or null user info counts as not a new user.
                        val isNewUser = response?.userInfo?.isNewUser == true
                        AccountHelper.setIsNewUser(isNewUser)
                        TraeAuthManager.onPassportLoginSuccess(
                            loginType = LoginMethod.TRUSTED_DEVICE.funnelPlatform,
                            callback = object : TraeAuthManager.TraeAuthCallback {
                                override fun onSuccess() {
                                    // The login status is reported with the PHONE platform for
                                    // trusted-device logins, before the coroutine resumes.
                                    AccountHelper.loginStatusChanged(
                                        AccountStatus.LOGGED_IN,
                                        "",
                                        LoginPlatform.PHONE
                                    )
                                    resumeOnce(
                                        continuation = continuation,
                                        completed = completed,
                                        value = GatewayLoginResult.Success(isNewUser)
                                    )
                                }

                                override fun onFailure(errorCode: String?, errorMsg: String?) {
                                    // Error codes that are null or not numeric become -1. For
                                    // example, "1001" gives 1001 and "abc" gives -1.
                                    val code = errorCode?.toIntOrNull() ?: UNKNOWN_ERROR_CODE
                                    resumeOnce(
                                        continuation = continuation,
                                        completed = completed,
                                        value = GatewayLoginResult.Failure(
                                            errorCode = code,
                                            errorMessage = errorMsg,
                                            failedStep = FAILED_STEP_TRAE_AUTH_AFTER_TRUSTED_DEVICE_LOGIN
                                        )
                                    )
                                }

                                // The token is not used. The is_new_user key must match the one
                                // continueAfterDeviceLimit reads back from these extras.
                                override fun deviceOverLimit(token: String?) {
                                    resumeOnce(
                                        continuation = continuation,
                                        completed = completed,
                                        value = GatewayLoginResult.DeviceLimit(
                                            extras = mapOf("is_new_user" to isNewUser)
                                        )
                                    )
                                }
                            },
                            eventContext = MainlandLoginEventContextResolver.from(LoginMethod.TRUSTED_DEVICE)
                        )
                    }

                    // The error message is null when the SDK supplies no response data.
                    override fun onError(data: UserApiResponse?, error: Int) {
                        resumeOnce(
                            continuation = continuation,
                            completed = completed,
                            value = GatewayLoginResult.Failure(
                                errorCode = error,
                                errorMessage = data?.errorMsg,
                                extras = data.toLoginExtras(),
                                failedStep = FAILED_STEP_TRUSTED_DEVICE_LOGIN
                            )
                        )
                    }
                }
            )
        } catch (error: Throwable) {
            // A synchronous throw from the login call becomes a Failure with -1 instead of an
            // exception out of this suspend function.
            resumeOnce(
                continuation = continuation,
                completed = completed,
                value = GatewayLoginResult.Failure(
                    errorCode = UNKNOWN_ERROR_CODE,
                    errorMessage = error.message,
                    failedStep = FAILED_STEP_TRUSTED_DEVICE_LOGIN
                )
            )
        }
    }

    override suspend fun checkBytecloudIntranet(): Boolean {
        return BytecloudAuthManager.checkIntranetRealTime()
    }

    override fun buildBytecloudLoginUrl(): String {
        return BytecloudAuthManager.buildLoginUrl()
    }

    // TraeAuthManager.listDevices is called directly, so it is moved onto Dispatchers.IO rather
    // than running on the caller's dispatcher.
    override suspend fun listDevices(): ListDevicesResult {
        return withContext(Dispatchers.IO) {
            TraeAuthManager.listDevices()
        }
    }

    // Resumes a login that stopped at the device limit, using the extras from that DeviceLimit
    // result. If is_new_user is missing or not a Boolean, it is treated as false. The flag is
    // stored before the auth call starts.
    override suspend fun continueAfterDeviceLimit(
        method: LoginMethod,
        extras: Map<String, Any>
    ): GatewayLoginResult {
        val isNewUser = extras["is_new_user"] as? Boolean ?: false
        AccountHelper.setIsNewUser(isNewUser)
        return suspendCancellableCoroutine { continuation ->
            val completed = AtomicBoolean(false)
            continuation.invokeOnCancellation { completed.set(true) }
            TraeAuthManager.onLoginContinueByDeviceLimit(
                callback = object : TraeAuthManager.TraeAuthCallback {
                    override fun onSuccess() {
                        // This success path claims the flag inline instead of using resumeOnce, so
                        // the status change happens only when this callback wins. A method with no
                        // loginPlatform skips the status change but still resumes with Success.
                        if (completed.compareAndSet(false, true) && continuation.isActive) {
                            method.loginPlatform?.let { platform ->
                                AccountHelper.loginStatusChanged(
                                    AccountStatus.LOGGED_IN,
                                    "",
                                    platform
                                )
                            }
                            continuation.resume(GatewayLoginResult.Success(isNewUser = isNewUser))
                        }
                    }

                    // No failedStep is set here, unlike the trusted-device path. Code parsing
                    // follows the same rule: null or non-numeric becomes -1.
                    override fun onFailure(errorCode: String?, errorMsg: String?) {
                        val code = errorCode?.toIntOrNull() ?: UNKNOWN_ERROR_CODE
                        resumeOnce(
                            continuation = continuation,
                            completed = completed,
                            value = GatewayLoginResult.Failure(
                                errorCode = code,
                                errorMessage = errorMsg
                            )
                        )
                    }

                    // Hitting the limit again returns the same extras that came in, so the caller
                    // can pass them back for another attempt.
                    override fun deviceOverLimit(token: String?) {
                        resumeOnce(
                            continuation = continuation,
                            completed = completed,
                            value = GatewayLoginResult.DeviceLimit(extras)
                        )
                    }
                },
                loginType = method.funnelPlatform,
                eventContext = MainlandLoginEventContextResolver.from(method)
            )
        }
    }

    // start runs synchronously inside the suspend block after the cancellation hook is installed,
    // so a callback fired during start still sees the shared flag.
    private suspend fun awaitAccountResult(
        start: (IAccountCallback) -> Unit
    ): GatewayLoginResult = suspendCancellableCoroutine { continuation ->
        val completed = AtomicBoolean(false)
        continuation.invokeOnCancellation { completed.set(true) }
        start(
            object : IAccountCallback {
                override fun onDeviceOverLimit(token: String?, extras: Map<String?, Any?>?) {
                    resumeOnce(
                        continuation = continuation,
                        completed = completed,
                        value = GatewayLoginResult.DeviceLimit(extras.toAnyMap())
                    )
                }

                override fun onSuccess(
                    platform: LoginPlatform?,
                    businessScene: String?,
                    isNewUserLogin: Boolean?
                ) {
                    // A null isNewUserLogin is treated as false.
                    resumeOnce(
                        continuation = continuation,
                        completed = completed,
                        value = GatewayLoginResult.Success(isNewUser = isNewUserLogin == true)
                    )
                }

                override fun onFailed(
                    platform: LoginPlatform?,
                    errorCode: Int,
                    errorMessage: String?,
                    businessScene: String?,
                    throwable: Throwable?,
                    profileKey: String?,
                    originErrorCode: Int?,
                    originErrorMessage: String?,
                    ext: Map<String, Any>?
                ) {
                    // A null ext gives empty extras and no failed step. The step is read from the
                    // failed_step key only when that value is a String; any other type leaves it
                    // null.
                    resumeOnce(
                        continuation = continuation,
                        completed = completed,
                        value = GatewayLoginResult.Failure(
                            errorCode = errorCode,
                            errorMessage = errorMessage,
                            profileKey = profileKey,
                            originErrorCode = originErrorCode,
                            originErrorMessage = originErrorMessage,
                            extras = ext ?: emptyMap(),
                            failedStep = ext?.get(EXT_FAILED_STEP) as? String
                        )
                    )
                }
            }
        )
    }

    private fun hostUnavailable(): GatewayLoginResult.Failure {
        return GatewayLoginResult.Failure(
            errorCode = HOST_UNAVAILABLE_ERROR_CODE,
            errorMessage = "Login host is unavailable",
            failedStep = FAILED_STEP_HOST_UNAVAILABLE
        )
    }

    // Carries the store's code, message and duration over unchanged and tags the result
    // REQUEST_FAILED, as opposed to INVALID_INFO for incomplete Ready data.
    private fun PhoneOneKeyPreloadStore.State.Failed.toUnavailable(): GatewayPhoneInfoResult.Unavailable {
        return GatewayPhoneInfoResult.Unavailable(
            errorCode = errorCode,
            errorMessage = errorMessage,
            durationMs = durationMs,
            reason = PhoneInfoUnavailableReason.REQUEST_FAILED
        )
    }

    // Numbers are trimmed before validation, so " 13000001234 " is kept. Sorting by login time
    // comes before distinctBy, so for a number seen at times 200 and 100, only the entry at 200
    // survives. Taking five happens after deduplication, so the result holds up to five distinct
    // numbers.
    private fun List<RecentPhoneLoginRecord>.toRecentPhoneNumbers(): List<RecentPhoneNumber> {
        return asSequence()
            .filter { it.loginType in PHONE_LOGIN_TYPES }
            .map { record ->
                record.copy(phoneNumber = record.phoneNumber.trim())
            }
            .filter { record -> PHONE_NUMBER_REGEX.matches(record.phoneNumber) }
            .sortedByDescending { it.loginTimeMillis }
            .distinctBy { it.phoneNumber }
            .take(RECENT_PHONE_NUMBER_LIMIT)
            .map { record ->
                RecentPhoneNumber(
                    phoneNumber = record.phoneNumber,
                    maskedPhoneNumber = record.phoneNumber.maskPhoneNumber()
                )
            }
            .toList()
    }

    // Keeps the first three and last four characters, for example "13000001234" becomes
    // "130****1234". Only eleven-digit numbers that passed the pattern reach this.
    private fun String.maskPhoneNumber(): String {
        return "${take(3)}****${takeLast(4)}"
    }
}
