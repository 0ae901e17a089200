/*
 * Produces a TEE static signature over a server timestamp as one attempt of a retrying task.
 * execute blocks on createStaticTeeSign, which checks the process, the manager and the TEE load
 * before signing, and turns every outcome into a Success or Fail result. Each attempt reports to
 * the retry callback first, then hands the result to resultCallBack, then logs an analytics event
 * whose shared fields mobEvent fills in. nextRetryDelayMillis supplies the wait between attempts
 * from a fixed table.
 */
package com.bytedance.android.sdk.bdticketguard.key.tee

import android.content.Context
import com.bytedance.android.sdk.bdticketguard.MainTicketGuardManager
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardApi
import com.bytedance.android.sdk.bdticketguard.TicketGuardEventHelper
import com.bytedance.android.sdk.bdticketguard.data.SecTsData
import com.bytedance.android.sdk.bdticketguard.data.TeeStaticSignResult
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import com.bytedance.android.sdk.bdticketguard.util.ProcessUtils
import com.bytedance.android.sdk.bdticketguard.util.RetryAsyncTask
import com.bytedance.android.sdk.bdticketguard.utils.TGSignContentUtils
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class TeeStaticSignTask(
    private val context: Context,
    private val secTsData: SecTsData,
    private val isRefresh: Boolean,
    private val resultCallBack: (TeeStaticSignResult) -> Unit
) : RetryAsyncTask {
    companion object {
        private const val TAG = "TeeStaticSignTask"
        // retry delays in seconds, indexed by retry count
        private val retryIntervals = longArrayOf(1, 10, 30)
        private const val TEE_STATIC_SIGN_PATH = "/tee_static_sign"
    }

    override fun execute(
        retryCount: Int,
        callback: RetryAsyncTask.Callback
    ) {
        val startTime = System.currentTimeMillis()
        // runBlocking ties up the calling thread until the suspend signing path finishes.
        val teeStaticSignResult = runBlocking { createStaticTeeSign() }

        // resultCallBack runs on every attempt, failed ones included, not only on the last one.
        if (teeStaticSignResult is TeeStaticSignResult.Success) {
            callback.onSuccess()
            resultCallBack(teeStaticSignResult)
            mobEvent("bd_ticket_guard_create_tee_static_sign_success") {
                it.putOpt("duration", System.currentTimeMillis() - startTime)
                it.putOpt("tee_pub", teeStaticSignResult.teePubKey)
                it.putOpt("retry_count", retryCount)
            }
        } else if (teeStaticSignResult is TeeStaticSignResult.Fail) {
            callback.onFailure()
            resultCallBack(teeStaticSignResult)
            mobEvent("bd_ticket_guard_create_tee_static_sign_fail") {
                it.putOpt("duration", System.currentTimeMillis() - startTime)
                it.putOpt("error_code", teeStaticSignResult.errorCode)
                it.putOpt("error_desc", teeStaticSignResult.errorMsg)
                it.putOpt("tee_pub", "")
                it.putOpt("retry_count", retryCount)
                // putOpt leaves the key out when no throwable was recorded, because the value is
                // then null.
                it.putOpt("cause", teeStaticSignResult.throwable?.stackTrace?.contentToString())
            }
        }
    }

    /**
     * This looks up the table and scales the value to milliseconds: retryCount 0 gives 1000, 1
     * gives 10000, 2 gives 30000, and 3 or more finds no entry and returns -1.
     */
    override fun nextRetryDelayMillis(retryCount: Int): Long {
        return retryIntervals.getOrNull(retryCount)
            .let { it?.times(1000) }
            ?: -1
    }

    suspend fun createStaticTeeSign(): TeeStaticSignResult {
        if (!ProcessUtils.isMainProcess(context)) {
            return TeeStaticSignResult.Fail(-3000, "is not main process")
        }

        // A null service gets the same -3000 code as the process check, so only the message tells
        // the two cases apart.
        val manager = TicketGuardApi.getService() as MainTicketGuardManager? ?: run {
            TGLog.e(TAG, "createStaticSignSync: manager is null")
            return TeeStaticSignResult.Fail(-3000, "manager is null")
        }

        val loadResult = manager.loadTee("tee_static_sign")
        if (loadResult !is InitTaskState.SUCCESS) {
            return TeeStaticSignResult.Fail(-3002, "load tee_static_sign failed")
        }

        // Any Exception raised while reading the key or signing becomes code -3001, with the cause
        // kept for the failure event.
        return try {
            val teePublicKey = manager.teePublic
            val serverTimeSec = secTsData.secTs
            // The signing path falls back to /tee_static_sign when secTsData has none, while
            // mobEvent logs the raw path, which is empty in that case.
            val path = secTsData.path ?: TEE_STATIC_SIGN_PATH
            val sign = createSign(manager, serverTimeSec, path)

            TeeStaticSignResult.Success(
                secTsData.secTs,
                sign,
                teePublicKey,
                secTsData.serverTime
            )
        } catch (e: Exception) {
            TeeStaticSignResult.Fail(-3001, "createSign failed", e)
        }
    }

    private fun createSign(
        manager: MainTicketGuardManager,
        secTs: String,
        path: String
    ): String {
        // The manager signs a SHA-256 digest of the content built from secTs, not the content
        // itself, and path is passed only to manager.sign.
        val signContent = MessageDigest.getInstance("SHA-256").digest(
            TGSignContentUtils.buildSecTsContent(secTs)
        ) ?: throw IllegalStateException("signContent is null")
        // A null signature is turned into an exception, so createStaticTeeSign reports it as
        // -3001.
        return manager.sign(signContent, path, "static_sign")
            ?: throw IllegalStateException("tee static sign result is null")
    }


    /**
     * The shared fields go in first and paramFilter then adds event-specific ones, so a key that
     * paramFilter sets replaces a shared key of the same name.
     */
    private fun mobEvent(event: String, paramFilter: (JSONObject) -> Unit) {
        JSONObject().run {
            putOpt("path", secTsData.path ?: "")
            putOpt("logid", secTsData.logId ?: "")
            putOpt("is_refresh", isRefresh)
            paramFilter.invoke(this)
            TicketGuardEventHelper.onEvent(event, this)
        }
    }
}
