/*
 * A boot task that sends the compensation-check POST at most once per process, and only when key
 * attestation is enabled and an attestation result already exists. runBootTask checks that the
 * manager is initialized and sets an atomic flag, then calls requestBlocking. requestBlocking
 * throttles using a timestamp kept in SharedPreferences and retries up to three times. It saves
 * the timestamp only after a success. The delay property reads the scheduling delay from settings.
 */
package com.bytedance.android.sdk.bdticketguard

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootTask
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationDataHolder
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object AttestationQueryRequestManager : TicketGuardBootTask() {

    private val TAG = "AttestationQueryRequestManager"

    private const val SP_KEY_LAST_QUERY_REQUEST_TIMESTAMP = "attestation_query_request_last_timestamp"

    private val isBootRequestSent = AtomicBoolean(false)

    /**
     * Null when the manager or its context is missing; reads then fall back to 0 and writes are
     * skipped.
     */
    private val sp: SharedPreferences? by lazy {
        TicketGuardInnerFrameWork.manager?.ticketGuardInitParam?.applicationContext?.getSharedPreferences(
            "sp_TicketGuardManager",
            Context.MODE_PRIVATE
        )
    }

    private val PATH_QUERY_ATTESTATION = "/passport/ticket_guard/attest_compensation_check/"

    private val MAX_RETRY = 3

    fun requestBlocking() {
        if (TicketGuardSettings.enableKeyAttestation() && TicketGuardSettings.attestationEnableInvalidateQuery()) {
            val lastTime = sp?.getLong(SP_KEY_LAST_QUERY_REQUEST_TIMESTAMP, 0L) ?: 0L
            val timeIntervalSeconds = (System.currentTimeMillis() - lastTime) / 1000
            val minIntervalSeconds = TicketGuardSettings.attestationInvalidateQueryMinIntervalSeconds()

            // Skips only when the last success is recent; a negative interval after a backward
            // clock change does not block. With lastTime 0 the interval is huge, so the first call
            // always proceeds.
            if (timeIntervalSeconds < minIntervalSeconds && timeIntervalSeconds >= 0) {
                TGLog.i(
                    TAG,
                    "timeSinceLastRequest < attestationInvalidateQueryMinIntervalSeconds: $timeIntervalSeconds < $minIntervalSeconds"
                )
                return
            }

            if (AttestationDataHolder.getAttestationResult() == null) {
                TGLog.i(TAG, "currentAttestResult is null, not attested, abort")
                // 没有完成过 attestation，说明 attestation 还没有开始，不需要 invalidate query
                return
            }

            TGLog.i(TAG, "tryRequest")

            for (i in 0 until MAX_RETRY) {
                val result = TicketGuardNetworkHelper.doCommonPostRequest(
                    PATH_QUERY_ATTESTATION,
                    isBootRequest = true,
                    isAutoRequest = true
                )
                TGLog.i(TAG, "doCommonPostRequest result: $result, retryCount: $i")
                if (result.isSuccess()) {
                    sp?.edit()?.putLong(SP_KEY_LAST_QUERY_REQUEST_TIMESTAMP, System.currentTimeMillis())?.apply()
                    break
                } else {
                    TGLog.e(TAG, "doCommonPostRequest failed, result: $result, retryCount: $i, continue retry")
                    // Blocks the calling thread for 30 s after every failure, including the last
                    // one, so three failures hold it for about 90 s.
                    Thread.sleep(30000)
                }
            }
        } else {
            TGLog.i(TAG, "attestationEnableInvalidateQuery is false")
        }
    }

    override val delay: Pair<Long, TimeUnit>
        get() = Pair(TicketGuardSettings.attestationEnableInvalidateQueryDelayMs(), TimeUnit.MILLISECONDS)

    override fun runBootTask() {
        if (TicketGuardInnerFrameWork.manager?.isInitialized() == true) {
            // The flag is set before the request runs, so a failed request is not repeated on
            // later calls. Calls made before init leave the flag unset.
            if (isBootRequestSent.compareAndSet(false, true)) {
                TGLog.i(TAG, "runBootTask")
                requestBlocking()
            }
        } else {
            TGLog.i(TAG, "TicketGuardInnerFrameWork.manager is not initialized, abort")
        }
    }
}
