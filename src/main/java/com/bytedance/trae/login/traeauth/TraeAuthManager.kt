/*
 * Runs the app-session sign-in against the login host and keeps the state that links its calls.
 * Each login entry point sets or clears the device-limit token and SSO code, then runSessionChain
 * reports funnel stages and runs the session flow on an IO coroutine. The numbered step methods
 * and listDevices each make one blocking POST through postOrThrow, which turns HTTP and I/O
 * failures into TraeAuthException. performExchangeForInterceptor makes its own exchange request
 * and reports a TokenRefreshResult instead of throwing.
 */
package com.bytedance.trae.login.traeauth

import android.os.Build
import com.bytedance.sdk.account.api.BDAccountDelegate
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.tracker.LoginEventContext
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.TokenRefreshConfig
import com.bytedance.trae.network.TokenRefreshFailureAction
import com.bytedance.trae.network.TokenRefreshResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException

/**
 * The app's sign-in at the login host: turns a passport login into the app session (CloudIDE
 * session, refresh token, JWT) and exchanges the session's refresh token for a new token.
 */
object TraeAuthManager {
    private const val EXCHANGE_TOKEN_PATH = "trae/auth/exchange_token"
    private const val LOGIN_PATH = "trae/auth/login"
    private const val GET_REFRESH_TOKEN_PATH = "trae/auth/get_refresh_token"
    private const val LIST_DEVICES_PATH = "trae/auth/list_devices"
    private const val DEVICE_OVER_LIMIT = "device_over_limit"
    private const val TRUSTED_DEVICE_LOGIN_TYPE = "trusted_device"
    private const val BYTECLOUD_LOGIN_TYPE = "bytecloud"
    private const val ENTERPRISE_LOGIN_TYPE = "enterprise"

    /** Told how turning a passport login into the app session ended. */
    interface TraeAuthCallback {
        fun onSuccess()

        fun onFailure(errorCode: String?, errorMsg: String?)

        /** The account has reached its device limit; the login goes on with onLoginContinueByDeviceLimit. */
        fun deviceOverLimit(token: String?)
    }

    /**
     * SupervisorJob keeps one failed login coroutine from cancelling the scope, so later logins
     * can still launch on it; IO suits the blocking execute calls the steps make.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The device-limit token of the login that stopped at the limit, sent again to continue it. */
    @Volatile
    private var deviceLimitToken: String? = null

    /** Runs the session chain after a passport login by [loginType]. */
    fun onPassportLoginSuccess(loginType: String, callback: TraeAuthCallback, eventContext: LoginEventContext) {
        // A fresh passport login drops any leftover device-limit token and SSO code, so
        // doLoginOrThrow sends neither.
        deviceLimitToken = null
        ssoCode = null
        runSessionChain(loginType, callback, eventContext)
    }

    /** The code of the intranet single sign-on or enterprise login the next login sends instead of the passport session. */
    @Volatile
    private var ssoCode: String? = null

    /** Runs the session chain after the intranet single sign-on answered [code]. */
    fun onBytecloudSsoSuccess(code: String, callback: TraeAuthCallback, eventContext: LoginEventContext) {
        deviceLimitToken = null
        // The code stays set until doLoginOrThrow succeeds, so continuing this login after a
        // device-limit stop sends it again.
        ssoCode = code
        runSessionChain(BYTECLOUD_LOGIN_TYPE, callback, eventContext)
    }

    /** Runs the session chain after the enterprise email login answered [code]. */
    fun onEnterpriseLoginSuccess(code: String, callback: TraeAuthCallback, eventContext: LoginEventContext) {
        deviceLimitToken = null
        ssoCode = code
        runSessionChain(ENTERPRISE_LOGIN_TYPE, callback, eventContext)
    }

    /** Continues the login that stopped at the device limit: the server signs out the oldest device. */
    fun onLoginContinueByDeviceLimit(callback: TraeAuthCallback, loginType: String, eventContext: LoginEventContext) {
        // Nothing is reset here: the device-limit token stored by the stopped login, and any SSO
        // code still set, go out with the next doLoginOrThrow.
        runSessionChain(loginType, callback, eventContext)
    }

    private fun runSessionChain(loginType: String, callback: TraeAuthCallback, eventContext: LoginEventContext) {
        reportLoginFunnel(stage = "trae_auth_start", platform = loginType)
        // Start time for elapsed_ms on the success and failure stages; the device-limit stage
        // carries none.
        val start = System.currentTimeMillis()
        scope.launch {
            PassportLoginSuccessFlow(object : TraeAuthCallback {
                override fun onSuccess() {
                    // Saved only once the flow succeeds, so a failed or limited login leaves the
                    // stored platform as it was.
                    TraeAuthStorage.saveLoginPlatform(loginType)
                    // A recent-account sign-in keeps the way the account signed in before.
                    if (loginType != TRUSTED_DEVICE_LOGIN_TYPE) TraeAuthStorage.lastLoginPlatform = loginType
                    reportLoginFunnel("trae_auth_success", loginType, System.currentTimeMillis() - start, "success")
                    callback.onSuccess()
                }

                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    // A device-limit stop is not a failure to the caller: it gets deviceOverLimit
                    // with the token doLoginOrThrow kept, and no trae_auth_fail stage is sent.
                    if (errorCode == DEVICE_OVER_LIMIT) {
                        reportLoginFunnel("device_limit_shown", loginType)
                        callback.deviceOverLimit(deviceLimitToken)
                        return
                    }
                    reportLoginFunnel("trae_auth_fail", loginType, System.currentTimeMillis() - start, "fail", errorCode, errorMsg)
                    callback.onFailure(errorCode, errorMsg)
                }

                // A limit the flow reports directly is forwarded with its own token and no funnel
                // stage.
                override fun deviceOverLimit(token: String?) = callback.deviceOverLimit(token)
            }).run()
        }
    }

    /** One step of the login funnel, sent to the app's analytics. */
    fun reportLoginFunnel(
        stage: String,
        platform: String,
        elapsedMillis: Long? = null,
        result: String? = null,
        errorCode: String? = null,
        errorMessage: String? = null,
    ) {
        // Optional fields are left out when null; the start stage, for example, sends only stage
        // and platform.
        IApplog.reportEvent("trae_login_funnel", JSONObject().apply {
            put("stage", stage)
            put("platform", platform)
            elapsedMillis?.let { put("elapsed_ms", it) }
            result?.let { put("result", it) }
            errorCode?.let { put("error_code", it) }
            errorMessage?.let { put("error_message", it) }
        })
    }

    /** Step 1: the CloudIDE session for the passport session (throws device_over_limit at the limit). */
    fun doLoginOrThrow(): String {
        // passport_session is the passport SDK's session key, or "" when it has none.
        val body = JSONObject()
            .put("client_id", TraeAuthConfig.clientId)
            .put("login_channel", TraeAuthConfig.loginChannel)
            .put("passport_session", BDAccountDelegate.instance(AppHost.application).getSessionKey().orEmpty())
            .put("device_id", IApplog.getDeviceId())
        // Each is added only when set: the token after a device-limit stop, the code after an SSO
        // or enterprise login.
        deviceLimitToken?.let { body.put("continue_token", it) }
        ssoCode?.let { body.put("sso_code", it) }
        val json = postOrThrow(LOGIN_PATH, body, "login")
        // The limit arrives as a code inside a 2xx answer, not as an HTTP error; its token is kept
        // before the throw so listDevices and the continuation can send it.
        if (json.optString("code") == DEVICE_OVER_LIMIT) {
            deviceLimitToken = json.optString("token")
            throw TraeAuthException(DEVICE_OVER_LIMIT, json.optString("message"), step = "login")
        }
        // Cleared only on success, so after a failure both are still sent by the next call unless
        // an entry point resets them.
        deviceLimitToken = null
        ssoCode = null
        // A 2xx answer without a session is thrown as no_session.
        return json.optString("session").ifEmpty { throw TraeAuthException("no_session", "Login answered no session", step = "login") }
    }

    /** Step 2: the refresh token for the stored CloudIDE session. */
    fun doGetRefreshTokenOrThrow(): TraeGetRefreshTokenResult {
        // Reads the session from storage, so the step 1 session must be saved before this runs;
        // with none it posts "".
        val json = postOrThrow(GET_REFRESH_TOKEN_PATH, JSONObject().put("session", TraeAuthStorage.getCloudideSession()), "get_refresh_token")
        // An empty token becomes null, and a missing expiry reads as 0 through optLong.
        return TraeGetRefreshTokenResult(json.optString("refresh_token").ifEmpty { null }, json.optLong("refresh_expire_at"))
    }

    /** Step 3: the JWT for [refreshToken]. */
    fun doExchangeTokenOrThrow(refreshToken: String): TraeExchangeTokenResult {
        // Empty strings in the answer become null, missing expiries become 0.
        val json = postOrThrow(EXCHANGE_TOKEN_PATH, JSONObject().put("refresh_token", refreshToken), "exchange_token")
        return TraeExchangeTokenResult(
            token = json.optString("token").ifEmpty { null },
            tokenExpireAt = json.optLong("token_expire_at"),
            refreshToken = json.optString("refresh_token").ifEmpty { null },
            refreshExpireAt = json.optLong("refresh_expire_at"),
        )
    }

    /** The devices signed in to the account that stopped at the device limit. */
    fun listDevices(): ListDevicesResult {
        val request = ListDevicesRequest(DeviceInfo(IApplog.getDeviceId(), Build.MODEL, Build.VERSION.RELEASE))
        // The request is serialized by Gson, then given the stored device-limit token, "" when
        // none is kept.
        val body = JSONObject(Gson().toJson(request)).put("token", deviceLimitToken.orEmpty())
        // The parsed answer is turned back into a string so Gson can map it onto
        // ListDevicesResult; postOrThrow's exceptions pass through.
        return Gson().fromJson(postOrThrow(LIST_DEVICES_PATH, body, "list_devices").toString(), ListDevicesResult::class.java)
    }

    /** Runs [block], trying again up to [maxRetries] times while it fails with a retryable error. */
    suspend fun <T> retryOnTransient(maxRetries: Int, block: suspend () -> T): T {
        // attempt counts retries, not calls: with maxRetries 2, block runs up to three times,
        // waiting 500 ms and then 1000 ms. A TraeAuthException that is not retryable, and any
        // other exception, escapes at once.
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (e: TraeAuthException) {
                if (!e.isRetryable || attempt >= maxRetries) throw e
                attempt++
                delay(500L * attempt)
            }
        }
    }

    /**
     * Sends body as JSON to the login host's base URL plus path and returns the parsed 2xx answer;
     * step names the call in every exception.
     */
    private fun postOrThrow(path: String, body: JSONObject, step: String): JSONObject {
        val request = Request.Builder()
            .url(HostResolver.getBaseUrl(HostType.LOGIN) + path)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        try {
            // An empty body reads as {}. A body that fails to parse is thrown for a 2xx answer but
            // replaced by an empty object for an error answer, so the status still yields a
            // TraeAuthException.
            httpClient.newCall(request).execute().use { response ->
                val json = runCatching { JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" }) }
                    .getOrElse { if (response.isSuccessful) throw it else JSONObject() }
                // The answer's own code and message win over the HTTP status and reason. Only 5xx
                // is retryable, e.g. 503 is and 401 is not; userFacingMessage is set only when the
                // server sent a message.
                if (!response.isSuccessful) {
                    throw TraeAuthException(
                        code = json.optString("code").ifEmpty { response.code.toString() },
                        message = json.optString("message").ifEmpty { response.message },
                        isRetryable = response.code >= 500,
                        userFacingMessage = json.optString("message").ifEmpty { null },
                        step = step,
                        httpCode = response.code,
                    )
                }
                return json
            }
        } catch (e: IOException) {
            // Connection and read failures become a retryable "network" error tagged with the
            // step.
            throw TraeAuthException("network", e.message ?: "network error", isRetryable = true, cause = e, step = step)
        }
    }

    /**
     * One client, created on first use and shared by postOrThrow and
     * performExchangeForInterceptor.
     */
    private val httpClient by lazy { OkHttpClient() }

    /**
     * Posts [refreshToken] to the login host, saves the new token (and a new refresh token when
     * the answer carries one) and hands the outcome to [callback] on the calling thread.
     */
    fun performExchangeForInterceptor(
        refreshToken: String,
        rejectedToken: String,
        callback: (TokenRefreshResult) -> Unit,
    ) {
        val body = JSONObject().put("refresh_token", refreshToken).toString()
            .toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(HostResolver.getBaseUrl(HostType.LOGIN) + EXCHANGE_TOKEN_PATH)
            .post(body)
            .build()
        // The request runs on the calling thread, and every outcome the catch covers becomes a
        // result, so the callback runs once afterwards on the same thread.
        val result = try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // The answer's own code, else the HTTP status, decides through the shared policy.
                    val code = runCatching { JSONObject(response.body?.string().orEmpty()).optString("code") }
                        .getOrNull()?.takeIf { it.isNotEmpty() } ?: response.code.toString()
                    // TokenRefreshFailurePolicy picks the action from the code and the remote
                    // logout switch.
                    TokenRefreshResult.Failure(
                        errorCode = code,
                        errorMessage = response.message,
                        action = TokenRefreshFailurePolicy.resolveForInterceptor(code, TokenRefreshConfig.exchangeFailureLogoutEnabled),
                    )
                } else {
                    // A 2xx body that is not JSON throws here and ends as the network failure
                    // below.
                    val json = JSONObject(response.body?.string().orEmpty())
                    val token = json.optString("token")
                    if (token.isEmpty()) {
                        // A success without a token keeps the session rather than signing out.
                        TokenRefreshResult.Failure("no_token", "Exchange answered no token", TokenRefreshFailureAction.KEEP_SESSION)
                    } else {
                        TraeAuthStorage.saveJwtToken(token, json.optLong("token_expire_at"))
                        // The stored refresh token is replaced only when the answer carries a new
                        // one; otherwise the old one stays.
                        json.optString("refresh_token").takeIf { it.isNotEmpty() }?.let {
                            TraeAuthStorage.saveRefreshToken(it, json.optLong("refresh_expire_at"))
                        }
                        TokenRefreshResult.Success(token)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, I/O or parsing, is reported as a retryable network failure.
            TokenRefreshResult.Failure("network", e.message, TokenRefreshFailureAction.RETRY)
        }
        callback(result)
    }
}
