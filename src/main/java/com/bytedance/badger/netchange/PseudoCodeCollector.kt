/*
 * Starts one mobile pseudo code request and blocks the caller until PseudoCodeCallback reports or
 * the configured timeout passes, sharing a latch, a state flag and a result holder with that
 * callback. A result that arrives in time becomes getInfo's JSON data. One that arrives late is
 * routed by the callback to compensate, which rebuilds the payload and reports it separately. Both
 * paths shape their JSON with buildPayload.
 */
package com.bytedance.badger.netchange

import android.content.Context
import android.text.TextUtils
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.collect.impl.api.BadgerCollectApi
import com.bytedance.badger.collect.impl.manager.PseudoCodeManager
import com.bytedance.badger.collect.impl.pseudo.model.PseudoCodeResult
import com.bytedance.badger.collect.impl.utils.KLog
import com.bytedance.badger.collect.impl.utils.NetworkTypeUtils
import com.bytedance.badger.collect.impl.utils.SimUtils
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataString
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.module.BadgerModuleBase
import com.bytedance.badger.module.FeatureGatedModule
import com.bytedance.badger.network.CustomReportHandler
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class PseudoCodeCollector : FeatureGatedModule() {

    @Throws(InterruptedException::class)
    override fun getInfo(context: Context, config: String, requestData: BadgerModuleBase.BadgerRequestData): BadgerResult {
        val latch = CountDownLatch(1)
        // 0 is pending. The callback moves it to 1 and a timeout here moves it to 2, so only one
        // side can claim the result.
        val state = AtomicInteger(0)
        val resultData = Ref.ObjectRef<JSONObject?>().also {
            it.element = null
        }
        val start = System.currentTimeMillis()
        PseudoCodeManager.getInstance().executeMobilePseudoCode(
            PseudoCodeCallback(this, state, resultData, context, requestData, start, latch)
        )
        val timeout = BadgerConfig.pseudoCodeTimeout
        if (!latch.await(timeout.value, timeout.unit)) {
            // Marking 2 makes a late callback lose its own swap and compensate, rather than write
            // into a holder nobody reads.
            state.compareAndSet(0, 2)
            throw RuntimeException("Timeout")
        }
        if (resultData.element == null) {
            resultData.element = JSONObject()
        }
        return BadgerResult.Success(DataString(resultData.element.toString()))
    }

    fun compensate(
        context: Context,
        sceneId: Int,
        result: PseudoCodeResult,
        data: BadgerModuleBase.BadgerRequestData,
        startTime: Long,
    ) {
        // Results with null or empty data are dropped without reporting. startTime is when getInfo
        // began, so duration covers the whole wait plus the late arrival.
        if (!TextUtils.isEmpty(result.data)) {
            val payload = buildPayload(result, context)
            val duration = System.currentTimeMillis() - startTime
            val status = checkFeature(data.token, DataString(payload.toString()), duration)
            if (status) {
                CustomReportHandler.report(sceneId, ReportMode.GetReport, PseudoCompensateCallback(), false)
            } else {
                KLog.w("[pseudo] ", "error status: $status")
            }
        }
    }

    fun buildPayload(result: PseudoCodeResult, context: Context): JSONObject {
        // putOpt skips null values, so a null AppID, data or errorMsg leaves its key out. Time is
        // taken when the payload is built, not when the request started.
        return JSONObject().apply {
            putOpt("AppID", BadgerCollectApi.getAppId())
            putOpt("AC",
                NetworkTypeUtils.getNetworkStatus(context))
            putOpt("CarrierCode", SimUtils.getSimType(context))
            putOpt("UserPseudoCode", result.data)
            putOpt("OS", "android")
            putOpt("Time", System.currentTimeMillis())
            putOpt("VersionCode", "0.2.0-rc.32-badger")
            putOpt("DeviceID", BadgerCore.instance.deviceId)
            putOpt("Province", "")
            putOpt("ErrorMsg", result.errorMsg)
        }
    }
}
