/*
 * Requests a fresh ticket-guard attest sign from the server when a logged-in user has a successful
 * attestation but the stored sign is empty or marked dirty. registerListeners must run first. It
 * stores the account manager and subscribes this object to account events and attestation results.
 * Account events and attestation successes both lead to tryCompensate, which hands a blocking POST
 * to a one-thread executor. The response body is never read here, and a failed request is only
 * logged, never retried.
 */
package com.ss.android.token

import android.content.Context

import com.bytedance.android.sdk.bdticketguard.TicketGuardApi
import com.bytedance.sdk.account.api.BDAccountEvent
import com.bytedance.sdk.account.api.BDAccountEventListener
import com.bytedance.sdk.account.api.IBDAccount
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.utils.NetworkUtils
import com.ss.android.TTHeader
import com.ss.android.TTResponse
import com.ss.android.account.TTAccountInit

import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object AttestSignCompensateTask : BDAccountEventListener {

    private const val TAG = "AttestSignCompensateTask"
    private const val QUERY_SCENE = "compensate_scene"
    private const val GET_TS_SIGN_PATH = "/passport/ticket_guard/get_attestkey/"

    /**
     * Stays null until registerListeners runs, and while it is null every check treats the user as
     * logged out, so no request is made.
     */
    private var accountManager: IBDAccount? = null
    private val isRegisteredCallback = AtomicBoolean(false)
    /**
     * One thread and a zero-capacity SynchronousQueue mean at most one request runs at a time. A
     * submission made while that thread is busy goes to the handler, which only logs, so the
     * request is dropped rather than queued.
     */
    private val compensateNetworkExecutor = ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        SynchronousQueue(),
        RejectedExecutionHandler { _, _ ->
            AccountLog.w(TAG, "Task rejected: executor is busy")
        }
    )

    /**
     * Requests a new attest sign when logged in, attestation succeeded and the sign is missing or dirty.
     */
    fun checkAndCompensate(scene: String) {
        val tokenObject = TokenFactory.getInstance().tokenObject
        val attestTsSign = tokenObject.attestTsSign
        var isLogin = false
        if (accountManager != null) {
            isLogin = accountManager!!.isLogin
        }
        val ticketGuardService = TicketGuardApi.getService()
        var isAttestationSuccess = false
        if (ticketGuardService != null) {
            isAttestationSuccess = ticketGuardService.attestationResult != null
        }
        val dirty = TokenFactory.getInstance().attestTsSignDirtyFlag
        AccountLog.i(
            TAG,
            "checkAndCompensate, scene: " + scene + ", attestSign: " + (attestTsSign.length > 0) + ", isAttestationSuccess: " + isAttestationSuccess + ", dirty: " + dirty
        )
        // All three conditions must hold. For example, a logged-in user with a non-empty but dirty
        // sign and an attestation result triggers a request, while an empty sign with no
        // attestation result does not.
        if (isLogin && (attestTsSign.isEmpty() || dirty) && isAttestationSuccess) {
            // if not login, it won't compensate attestSign
            // if already has attestSign, it won't compensate attestSign
            // if attestation is not success, it won't compensate attestSign
            AccountLog.i(
                TAG,
                "checkAndCompensate, scene: $scene, need compensate, current: $attestTsSign"
            )
            tryCompensate(scene)
        }
    }

    fun registerListeners(context: Context) {
        accountManager = BDAccountDelegateInner.instance(context)
        // The compare-and-set adds the listeners only on the first call. Later calls still replace
        // accountManager above before returning here.
        if (!isRegisteredCallback.compareAndSet(false, true)) {
            AccountLog.i(TAG, "registerAttestationCallback already registered")
            return
        }
        AccountLog.i(TAG, "registerAttestationCallback")

        if (accountManager != null) {
            accountManager!!.addListener(this)
        }

        val ticketGuardService = TicketGuardApi.getService()
        if (ticketGuardService != null) {
            ticketGuardService.registerAttestationCallback(this::onAttestationResult)
        }
    }

    /**
     * invoked when the TicketGuard Attestation result is available.
     *
     * @param result        the attestation result.
     * @param retryCount    number of attempts made so far.
     * @param isLastAttempt whether this is the last attempt.
     */
    fun onAttestationResult(
        result: Result<Any?>,
        retryCount: Int,
        isLastAttempt: Boolean
    ) {
        if (result.isSuccess) {
            AccountLog.i(TAG, "onAttestationResult success")
            // Marks the sign dirty before requesting. While the flag stays set, a later
            // checkAndCompensate for a logged-in user requests again, even if this request was
            // dropped by the busy executor. Failed results skip this block entirely.
            TokenFactory.getInstance().setAttestTsSignDirtyFlag(true, null)
            if (accountManager != null && accountManager!!.isLogin) {
                tryCompensate("attest_finish")
            } else {
                AccountLog.i(TAG, "Looks like we have attestSign now, abort")
            }
        }
    }

    fun tryCompensate(scene: String) {
        AccountLog.i(TAG, "tryCompensate, scene: $scene")
        // Returns at once. The network work runs on the executor thread, or is discarded if that
        // thread is already busy.
        compensateNetworkExecutor.execute { doCompensateRequestSync(scene) }
    }

    /**
     * Blocks the calling thread for the whole network call. It gives up early if the config or its
     * host is missing.
     */
    fun doCompensateRequestSync(scene: String) {
        AccountLog.i(TAG, "tryCompensate request, scene: $scene")
        val config = TTAccountInit.getConfigMayNull()
        val host = config?.host()
        if (host == null) {
            AccountLog.e(TAG, "tryCompensate, host is null")
            return
        }
        var response: TTResponse? = null
        try {
            val headers: MutableList<TTHeader> = ArrayList()
            val tagHeaderProvider = TTAccountInit.getRequestTagHeaderProvider()
            if (tagHeaderProvider != null) {
                val header = tagHeaderProvider.getRequestTagHeader(true)
                if (header != null) {
                    headers.add(header)
                }
            }
            val url = "https://$host$GET_TS_SIGN_PATH?$QUERY_SCENE=$scene"
            response = NetworkUtils.executePostWithCommonParams(
                Int.MAX_VALUE,
                url,
                emptyMap(),
                headers,
                0
            )
        } catch (e: Exception) {
            // A thrown exception leaves response null, so it also reaches the failure log below.
            AccountLog.e(TAG, "tryUpdateSecTime error", e)
        }
        // Only logs a failure. The status is null when no response exists.
        if (response == null || !response.isSuccessful) {
            AccountLog.e(
                TAG,
                "tryCompensate, scene: $scene, network error: " + response?.status
            )
        }
    }

    /**
     * Yields false whenever the config or its application context is unavailable, so account
     * events are ignored until both exist.
     */
    private val isMainProcess: Boolean
        get() {
            val config = TTAccountInit.getConfigMayNull()
            if (config != null) {
                val applicationContext = config.applicationContext
                if (applicationContext != null) {
                    return TokenUtils.isMainProcess(applicationContext)
                }
            }
            return false
        }

    override fun onReceiveAccountEvent(event: BDAccountEvent?) {
        // Only events of type 0 in the main process trigger a check. Every other event, or a null
        // event, is ignored.
        if (event != null && event.type == 0 && isMainProcess) {
            AccountLog.i(TAG, "Login status changed, check compensate")
            checkAndCompensate("login")
        }
    }
}
