/*
 * Fetches an identity security token through a callback-based GET request. It wraps that request
 * as a suspend call on the IO dispatcher with a 20-second limit. getToken first checks a shared
 * degrade timestamp and fails at once while the random cooldown runs; otherwise it builds headers
 * and query parameters and suspends until the callback fires. transformResponseInner turns the raw
 * response into an IdentityTokenResponse. It is also where a -1009 server error sets that
 * timestamp, so later getToken calls on any thread see the cooldown.
 */
package com.bytedance.sdk.account.identitytoken

import android.os.SystemClock
import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.bytedance.sdk.account.impl.CommonRequestImpl
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.utils.toSensitiveString
import com.ss.android.account.TTAccountInit
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.yield
import org.json.JSONObject

/**
 * A singleton, so the degrade timestamp and the lazily chosen cooldown are shared by every caller
 * in the process.
 */
object IdentityTokenRequestManager {
    const val IDENTITY_TOKEN_PATH = "/passport/safe/get_identity_security_token/"
    private const val TAG = "IdentityTokenJob"
    // Max wait for get_identity_security_token (prevents infinite suspension).
    private const val TIMEOUT_MILLIS = 20_000L

    private const val QUERY_AB_TEST_GROUP = "id_token_abtest_group"
    private const val QUERY_FORCE_GET_TAG = "identity_token_force_get_tag"
    private const val HEADER_ZT_ERROR = "x-tt-identity-zt-err"
    private const val HEADER_DECISION = "x-tt-verify-passport-decision"

    /**
     * Volatile because transformResponseInner writes it from the request callback while getToken
     * reads it on IO threads; 0 means no degrade has been seen, which disables the cooldown check.
     */
    @Volatile
    private var lastDegradeElapsedTimeMillis: Long = 0L

    /**
     * 网络降级时的冷却时间（单位 ms），a random value between 10 and 30 minutes.
     * During the cooldown, no token requests are sent.
     */
    internal val degradeRequestCooldownMs: Long by lazy { Random.nextLong(10 * 60 * 1000L, 30 * 60 * 1000L) }

    /**
     * 封装 HTTP 请求逻辑，使用 suspendCancellableCoroutine 适配回调
     */
    internal suspend fun getToken(
        needForceGetTag: Boolean,
        enterFrom: String,
        triggerScene: String,
        abTestGroup: String,
        onTokenResult: ((IdentityTokenResponse) -> Unit)?
    ): IdentityTokenResponse = withContext(Dispatchers.IO) { // 确保在 IO 线程执行 HTTP 请求
        AccountLog.i(TAG, "getToken started")

        // Uses elapsedRealtime on both sides, so wall-clock changes do not shorten the cooldown.
        // Example: degrade at 1,000,000 ms with a 900,000 ms cooldown rejects calls until
        // 1,900,000 ms; a call at 1,450,000 logs "AVAILABLE IN: 450 s".
        if (lastDegradeElapsedTimeMillis > 0 &&
            SystemClock.elapsedRealtime() - lastDegradeElapsedTimeMillis < degradeRequestCooldownMs
        ) {
            AccountLog.w(
                TAG,
                "getToken network degrade in cooldown, " +
                        "lastDegradeElapsedTimeMillis=$lastDegradeElapsedTimeMillis, " +
                        "needForceGetTag=$needForceGetTag, " +
                        "enterFrom=$enterFrom, " +
                        "triggerScene=$triggerScene, " +
                        "AVAILABLE IN: ${run {
                            val elapsedMs = (lastDegradeElapsedTimeMillis + degradeRequestCooldownMs) - SystemClock.elapsedRealtime()
                            elapsedMs / 1000
                        }} s"
            )
            // Returns without any network call and without invoking onTokenResult, so callers only
            // see this result through the return value.
            return@withContext IdentityTokenResponse(
                success = false,
                identityToken = null,
                errorCode = -11, // degrade
                serverErrorCode = 0,
                errorMsg = "Network degradation cooldown",
                logId = "",
                abTestGroup = abTestGroup,
                zeroTrustErr = null
            )
        }

        try {
            // If no callback arrives within 20 s, the suspension is cancelled and
            // TimeoutCancellationException is caught below rather than propagated.
            withTimeout(TIMEOUT_MILLIS) {
                suspendCancellableCoroutine<IdentityTokenResponse> { continuation ->
                    val isCallbackInvoked = AtomicBoolean(false)
                    // Set from invokeOnCancellation so a late callback skips resuming a
                    // continuation that was cancelled by the timeout or by the caller.
                    val isCancelled = AtomicBoolean(false)

                    val headers = mutableMapOf<String, String>()
                    // True only when the scene label matches neither NORMAL nor RETRY, and this
                    // flag is what the header provider receives.
                    val isRetry = triggerScene != GetIdentityTokenScene.NORMAL.label
                            && triggerScene != GetIdentityTokenScene.RETRY.label
                    // The provider is optional; a null provider or a null pair leaves the request
                    // with no extra headers.
                    val headerProvider = TTAccountInit.getRequestTagHeaderProvider()
                    if (headerProvider != null) {
                        val pair = headerProvider.getRequestTagHeader(isRetry)
                        if (pair != null) {
                            headers[pair.name] = pair.value
                        }
                    }

                    // The force flag is sent as "1" or "0", and the ab-test group is echoed back
                    // unchanged in every response built here.
                    val queryParams = mutableMapOf(
                        QUERY_FORCE_GET_TAG to if (needForceGetTag) "1" else "0",
                        "enter_from" to (enterFrom),
                        "scene" to triggerScene,
                        QUERY_AB_TEST_GROUP to abTestGroup
                    )

                    AccountLog.i(
                        TAG,
                        "request identity token start, needForceGetTag=$needForceGetTag, enterFrom=$enterFrom, " +
                                "triggerScene=$triggerScene"
                    )
                    CommonRequestImpl.instance().doCommonGetRequestWithPath(
                        IDENTITY_TOKEN_PATH,
                        headers,
                        queryParams,
                        object : AbsApiCall<CommonRequestResponse>() {
                            // May run on a thread other than the suspended coroutine's, which is
                            // why shared flags are atomic.
                            override fun onResponse(resp: CommonRequestResponse?) {
                                // Ensure the response is only handled once
                                if (isCallbackInvoked.compareAndSet(false, true)) {
                                    AccountLog.i(
                                        TAG,
                                        "getToken " +
                                                "success, needForceGetTag=$needForceGetTag, enterFrom=$enterFrom, " +
                                                "triggerScene=$triggerScene, success: ${resp?.success}"
                                    )

                                    // Converted before the cancellation check, so a -1009 response
                                    // still starts the cooldown even if nobody is waiting for the
                                    // result.
                                    val identityTokenResponse = transformResponseInner(resp, abTestGroup)
                                    // Check if the coroutine being canceled.
                                    if (!isCancelled.get()) {
                                        // A race with cancellation can still make resume fail
                                        // after the check; both failure kinds are only logged so
                                        // the callback below still runs.
                                        try {
                                            continuation.resume(identityTokenResponse)
                                        } catch (e: CancellationException) {
                                            // Resuming a cancelled continuation may throw
                                            AccountLog.e(TAG, "getToken: resume cancelled", e)
                                        } catch (t: Throwable) {
                                            AccountLog.e(TAG, "getToken: resume error", t)
                                        }
                                    }
                                    // Runs outside the isCancelled check, so onTokenResult
                                    // receives the result even after a timeout or cancellation has
                                    // already ended getToken.
                                    onTokenResult?.invoke(identityTokenResponse)
                                }
                            }
                        }
                    )

                    // Mark as cancelled if the coroutine is cancelled,
                    // so the result is not delivered to the continuation.
                    continuation.invokeOnCancellation {
                        // Also fires when withTimeout cancels, which is the timeout path handled
                        // below.
                        isCancelled.set(true)
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // Re-throw if the current coroutine itself was cancelled instead of reporting a timeout.
            try {
                // yield throws if the outer job itself was cancelled, distinguishing caller
                // cancellation (rethrown) from a plain timeout (turned into a result).
                yield()
            } catch (ce: CancellationException) {
                AccountLog.w(
                    TAG,
                    "getToken: yield cancelled by outer mechanism, needForceGetTag=$needForceGetTag"
                )
                throw ce
            }

            AccountLog.e(TAG, "getToken timed out", e)
            // A timeout reports errorCode -2, the same code used for a failed request or a blank
            // token, so callers can tell them apart only by errorMsg.
            IdentityTokenResponse(
                success = false,
                identityToken = null,
                errorCode = -2,
                serverErrorCode = 0,
                errorMsg = "Timed out",
                logId = "",
                abTestGroup = abTestGroup,
                zeroTrustErr = null
            )
        }
    }

    /**
     * Pure mapping except for the degrade timestamp write, which is a side effect on shared state.
     */
    internal fun transformResponseInner(
        it: CommonRequestResponse?,
        abTestGroup: String
    ): IdentityTokenResponse {
        // A null response becomes empty headers, serverErrorCode -1, empty message and log id, and
        // success false.
        val headers = it?.headers ?: emptyList()

        val data: JSONObject? = it?.data
        val serverErrorCode = it?.error ?: -1
        val errorMsg: String = it?.errorMsg ?: ""
        val logId: String = it?.logId ?: ""
        val success = it != null && it.success

        /**
         * Check if the response header indicates a zero-trust error (header value "1").
         */
        val ztErr = headers.findFirst(HEADER_ZT_ERROR) == "1"
        // A non-blank value of this header alone is enough to reject the response, whatever the
        // body says.
        val decision = headers.findFirst(HEADER_DECISION)
        val decisionNotBlank = !decision.isNullOrBlank()

        // Checked in order, so one code wins: -1009 beats a zero-trust header, which beats a
        // decision header. Example: error -1009 with ztErr true yields -11.
        val errorCode: Int = when {
            serverErrorCode == -1009 -> {
                // Server signals degradation; start the request cooldown
                AccountLog.e(
                    TAG,
                    "getToken degrade, serverErrorCode=$serverErrorCode, errorMsg=$errorMsg"
                )
                // Records the moment of degradation; getToken compares against this for the next
                // cooldown window.
                lastDegradeElapsedTimeMillis = SystemClock.elapsedRealtime()
                -11 // degrade
            }

            ztErr -> {
                -3 // zero-trust error
            }

            decisionNotBlank -> {
                -7 // verify decision present
            }

            else -> 0
        }

        // Any non-zero code here drops the body entirely; the token is never read and zeroTrustErr
        // stays null even when ztErr was true.
        return if (errorCode != 0) {
            IdentityTokenResponse(
                success = false,
                identityToken = null,
                errorCode = errorCode,
                serverErrorCode = serverErrorCode,
                errorMsg = "errorCode: $errorCode",
                logId = logId,
                abTestGroup = abTestGroup,
                zeroTrustErr = null
            )
        } else {
            // Log the server result
            AccountLog.i(
                TAG,
                "requestIdentityToken, " +
                        "success: $success, headerSize: ${headers.size}, bodySize: ${data?.length()}, " +
                        "serverErrorCode: $serverErrorCode, serverErrorMsg: $errorMsg"
            )

            var errorMessage = errorMsg
            // Token after JSON formatting, empty if absent
            var identityToken = ""
            // Only a successful response has its body inspected; otherwise the result is -2 with
            // the server code and message folded into the text.
            val finalErrorCode: Int = if (success) {
                // Try to get the identity token and validate it
                identityToken =
                    data?.optString("identity_security_token")?.toJsonFormat() ?: ""
                // Example: success with data present but no token key gives -2 and "Identity token
                // is blank"; success with null data gives -6 and "Data is null".
                when {
                    // No data in the response
                    data == null -> -6
                    // Token missing or blank
                    identityToken.isBlank() -> -2
                    else -> 0
                }.also {
                    // set appropriate error message
                    if (data == null) {
                        errorMessage = "Data is null"
                        AccountLog.e(TAG, "ERROR: Data is null")
                    } else if (identityToken.isBlank()) {
                        errorMessage = "Identity token is blank"
                    }
                }
            } else {
                // Reads errorMsg from the response again, so a null response prints null here
                // rather than the empty default.
                errorMessage = "Request failed, serverErrorCode: $serverErrorCode, serverErrorMsg: ${it?.errorMsg}"
                -2
            }

            // Both conditions are required, so success true with a blank token still reports
            // failure.
            val requestSuccess = success && identityToken.isNotBlank()
            // The raw token is never returned; callers get only the toSensitiveString form, or
            // null when the token is blank.
            val sensitiveId = if (identityToken.isNotBlank()) identityToken.toSensitiveString() else null

            return IdentityTokenResponse(
                success = requestSuccess,
                identityToken = sensitiveId,
                errorCode = finalErrorCode,
                serverErrorCode = serverErrorCode,
                errorMsg = errorMessage,
                logId = logId,
                abTestGroup = abTestGroup,
                zeroTrustErr = null
            )
        }
    }
}
