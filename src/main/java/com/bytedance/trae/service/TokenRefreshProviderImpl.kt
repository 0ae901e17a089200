/*
 * Decides which requests to auth-backed hosts the token-refresh interceptor handles and whether to
 * refresh before sending, and runs a blocking refresh when a token is rejected. Concurrent
 * refreshes go through one TokenRefreshSingleFlight, so only the first caller starts the exchange
 * and the others wait up to 15 s for the same result. A volatile disable flag short-circuits every
 * refresh path. onLogoutRequired and onLoggedOut set it, and only reset clears it. Forced logout
 * is debounced for 3 s, and monitoring events for refresh roles, timeouts and logouts are sent
 * with any reporting exception swallowed.
 */
package com.bytedance.trae.service

import android.os.Handler
import android.os.Looper
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.ForceLogoutUtils
import com.bytedance.trae.login.traeauth.TraeAuthManager
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.ITokenRefreshProvider
import com.bytedance.trae.network.TokenRefreshConfig
import com.bytedance.trae.network.TokenRefreshFailureAction
import com.bytedance.trae.network.TokenRefreshResult
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.platform.service.ApmService
import com.bytedance.trae.utils.logger.FLogger
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/** Adapter between the interceptor policy and TraeAuthManager refresh execution. */
class TokenRefreshProviderImpl private constructor() : ITokenRefreshProvider {
    companion object {
        private const val TAG = "TokenRefreshProviderImpl"

        /**
         * Each caller's wait is capped at this value; a refresh that runs longer gives that caller
         * a timeout failure but is not cancelled.
         */
        private const val REFRESH_TIMEOUT_MS = 15_000L

        /**
         * Only hosts of these types, or subdomains of them, can be intercepted, and each type must
         * also pass the per-identity filter.
         */
        private val AUTH_HOST_TYPES = listOf(
            HostType.ONLINE,
            HostType.LOGIN,
            HostType.AI,
            HostType.REMOTE,
            HostType.NOTIFICATION,
            HostType.MARKETPLACE,
        )

        /**
         * Eager singleton behind a private constructor, so all interceptor threads share the same
         * single-flight gate, disable flag and debounce.
         */
        private val INSTANCE = TokenRefreshProviderImpl()

        fun getInstance(): TokenRefreshProviderImpl = INSTANCE
    }

    private val singleFlight = TokenRefreshSingleFlight(timeoutMs = REFRESH_TIMEOUT_MS)
    /**
     * True while a forced logout is inside its 3 s window; compareAndSet lets only one caller per
     * window trigger the logout.
     */
    private val logoutDebounce = AtomicBoolean(false)

    /**
     * Volatile so interceptor threads see a logout-triggered disable right away; it stays true
     * until reset is called.
     */
    @Volatile
    private var refreshDisabled = false

    override fun getIdentity(): String = TraeAuthStorage.getLoginPlatform()

    /**
     * The filter is chosen by the current login platform. A host matches when it equals a resolved
     * base or ends with "." plus that base, so "api.example.com" matches base "example.com" but
     * "badexample.com" does not; the path check runs only after a host matches.
     */
    override fun shouldIntercept(host: String, path: String): Boolean {
        val identity = TraeAuthStorage.getLoginPlatform()
        val filter = TokenRefreshConfig.getInterceptorFilter(identity)
        val hostMatched = AUTH_HOST_TYPES.any { hostType ->
            filter.isHostTypeAllowed(hostType.name) &&
                HostResolver.getAllHosts(hostType).any { base ->
                    (host == base || host.endsWith(".$base")) && filter.isHostAllowed(host)
                }
        }
        if (!hostMatched) {
            return false
        }
        return filter.isPathAllowed(path)
    }

    /**
     * A proactive refresh is considered only when refresh is enabled, the platform is not the
     * excluded one, and both access and refresh tokens are non-empty; the expiry rule in
     * TokenRefreshConfig makes the final call.
     */
    override fun shouldRefreshBeforeRequest(): Boolean {
        if (refreshDisabled) {
            return false
        }
        if (TraeAuthStorage.getLoginPlatform() == "bytecloud") {
            return false
        }
        if (ISdkCommonHttp.getToken().isEmpty()) {
            return false
        }
        if (TraeAuthStorage.getRefreshToken().isEmpty()) {
            return false
        }
        return TokenRefreshConfig.shouldGateRequest(TraeAuthStorage.getJwtExpireAt())
    }

    /**
     * The same checks run first outside the single flight, so cheap cases return without waiting,
     * and again inside the owner block, because state can change before this caller becomes owner.
     */
    override fun refreshTokenBlocking(rejectedToken: String): TokenRefreshResult {
        if (refreshDisabled) {
            return refreshDisabledResult()
        }
        if (TraeAuthStorage.getLoginPlatform() == "bytecloud") {
            return TokenRefreshResult.Failure(
                errorCode = "bytecloud_no_refresh",
                errorMessage = "ByteCloud user cannot refresh token",
                action = TokenRefreshFailureAction.LOGOUT,
            )
        }
        // If the stored token already differs from the rejected one, another refresh has finished:
        // rejected "A" with current "B" returns Success("B"), while an empty current token or "A"
        // goes on to a real refresh.
        currentTokenIfRefreshed(rejectedToken)?.let {
            return TokenRefreshResult.Success(it)
        }
        if (TraeAuthStorage.getRefreshToken().isEmpty()) {
            return noRefreshTokenResult()
        }

        // The lambda runs only for the owner; joined callers just wait on the latch. Every branch
        // must call complete, or all waiters sit until the timeout.
        val attempt = singleFlight.await { complete ->
            if (refreshDisabled) {
                complete(refreshDisabledResult())
                return@await
            }
            if (TraeAuthStorage.getLoginPlatform() == "bytecloud") {
                complete(
                    TokenRefreshResult.Failure(
                        errorCode = "bytecloud_no_refresh",
                        errorMessage = "ByteCloud user cannot refresh token",
                        action = TokenRefreshFailureAction.LOGOUT,
                    ),
                )
                return@await
            }
            currentTokenIfRefreshed(rejectedToken)?.let {
                complete(TokenRefreshResult.Success(it))
                return@await
            }
            val refreshToken = TraeAuthStorage.getRefreshToken()
            if (refreshToken.isEmpty()) {
                complete(noRefreshTokenResult())
                return@await
            }
            // The exchange receives the single-flight completion as its callback, so its result is
            // kept only if this flight has not been reset in the meantime.
            TraeAuthManager.performExchangeForInterceptor(
                refreshToken = refreshToken,
                rejectedToken = rejectedToken,
                callback = complete,
            )
        }
        reportSingleFlight(attempt)
        return attempt.result
    }

    /**
     * Refresh is disabled before the single flight is reset, so waiters released with
     * session_changed cannot start a new refresh.
     */
    override fun onLogoutRequired(errorCode: String?, errorMessage: String?) {
        refreshDisabled = true
        singleFlight.reset()
        if (logoutDebounce.compareAndSet(false, true)) {
            val reason = mapLogoutReason(errorCode)
            runCatching {
                FLogger.w(TAG, "Force logout triggered by 401 interceptor, code=$errorCode, reason=$reason")
            }
            reportForceLogout(errorCode, errorMessage)
            ForceLogoutUtils.performForceLogout(AppHost.activityStackManager.currentActivity, reason)
            // Clears the debounce on the main looper after 3 s, so a later 401 can force a logout
            // again; reset clears it at once.
            Handler(Looper.getMainLooper()).postDelayed({
                logoutDebounce.set(false)
            }, 3000L)
        }
    }

    /**
     * Re-enables refresh and clears the debounce; any pending flight is released with a
     * session_changed failure.
     */
    fun reset() {
        singleFlight.reset()
        refreshDisabled = false
        logoutDebounce.set(false)
    }

    /**
     * Unlike onLogoutRequired, this leaves the debounce alone and performs no forced logout.
     */
    fun onLoggedOut() {
        refreshDisabled = true
        singleFlight.reset()
    }

    private fun currentTokenIfRefreshed(rejectedToken: String): String? {
        val current = ISdkCommonHttp.getToken()
        return current.takeIf { it.isNotEmpty() && it != rejectedToken }
    }

    /**
     * Known terminal codes map to specific reasons; null or any other code falls to
     * token_refresh_failed.
     */
    private fun mapLogoutReason(errorCode: String?): String = when (errorCode) {
        "20101" -> "refresh_token_invalid"
        "20311" -> "session_expired"
        "20324" -> "account_deleted"
        "20404" -> "device_kicked"
        "retry_unauthorized" -> "token_retry_unauthorized"
        "bytecloud_no_refresh" -> "bytecloud_401"
        else -> "token_refresh_failed"
    }

    /**
     * Both local failures use KEEP_SESSION, so the caller does not escalate them into a logout.
     */
    private fun refreshDisabledResult(): TokenRefreshResult.Failure = TokenRefreshResult.Failure(
        errorCode = "disabled",
        errorMessage = "Refresh disabled after logout",
        action = TokenRefreshFailureAction.KEEP_SESSION,
    )

    private fun noRefreshTokenResult(): TokenRefreshResult.Failure = TokenRefreshResult.Failure(
        errorCode = "no_refresh_token",
        errorMessage = "RefreshToken not available",
        action = TokenRefreshFailureAction.KEEP_SESSION,
    )

    /**
     * Each call emits one owner or joined event, plus a second timeout event when the failure code
     * is "timeout".
     */
    private fun reportSingleFlight(attempt: TokenRefreshSingleFlight.AwaitResult) {
        val stage = when (attempt.role) {
            TokenRefreshSingleFlight.Role.OWNER -> "refresh_owner"
            TokenRefreshSingleFlight.Role.JOINED -> "refresh_joined"
        }
        reportSingleFlightEvent(stage, attempt)
        val failure = attempt.result as? TokenRefreshResult.Failure
        if (failure?.errorCode == "timeout") {
            reportSingleFlightEvent("refresh_timeout", attempt)
        }
    }

    private fun reportSingleFlightEvent(
        stage: String,
        attempt: TokenRefreshSingleFlight.AwaitResult,
    ) {
        // Any exception while building or sending the event is swallowed, so monitoring never
        // changes the refresh result.
        try {
            val category = JSONObject().apply {
                put("stage", stage)
                put("identity", TraeAuthStorage.getLoginPlatform())
            }
            val metric = JSONObject().apply {
                put("duration_ms", attempt.durationMs)
                put("waiter_count", attempt.waiterCount)
            }
            ApmService.monitorEventForSlardar(
                "icube_token_refresh_interceptor",
                category,
                metric,
                null,
            )
        } catch (_: Exception) {
        }
    }

    private fun reportForceLogout(errorCode: String?, errorMessage: String?) {
        try {
            val category = JSONObject().apply {
                put("stage", "force_logout")
                put("identity", TraeAuthStorage.getLoginPlatform())
                put("error_code", errorCode ?: "")
                put("logout_source", logoutSourceFor(errorCode))
            }
            val extra = JSONObject().apply {
                put("error_message", errorMessage ?: "")
            }
            ApmService.monitorEventForSlardar(
                "icube_token_refresh_interceptor",
                category,
                null,
                extra,
            )
        } catch (_: Exception) {
        }
    }

    /**
     * A null code, like any unlisted code, is reported as flag_upgrade.
     */
    private fun logoutSourceFor(errorCode: String?): String = when (errorCode) {
        "20101", "20311", "20324", "20404", "bytecloud_no_refresh" -> "terminal_code"
        "retry_unauthorized" -> "retry_unauthorized"
        else -> "flag_upgrade"
    }
}
