/*
 * Builds a POST to the visitor token beat endpoint and turns the reply into a
 * VisitorUserTokenResponse. The request sends real_aid as a parameter and the current visitor
 * session id in the x-tt-visitor-session-id header. As in the login job, parseData or
 * onStatusError stores the result JSON in mResult, and transformResponse copies it into the
 * response. Unlike login, a session id that comes back in the headers is only logged, not kept on
 * the response. The monitor event fires only when the beat fails.
 */
package com.bytedance.sdk.account.visitor.job

import android.content.Context
import com.bytedance.sdk.account.CommonCallBack
import com.bytedance.sdk.account.api.BDAccountNetApi
import com.bytedance.sdk.account.execute.ApiRequest
import com.bytedance.sdk.account.execute.ApiResponse
import com.bytedance.sdk.account.impl.BaseAccountApi
import com.bytedance.sdk.account.monitor.AccountMonitorUtil
import com.bytedance.sdk.account.visitor.VisitorLogger
import com.bytedance.sdk.account.visitor.response.VisitorUserTokenResponse
import com.ss.android.account.model2.BDAccountPlatformEntity
import org.json.JSONObject

class VisitorUserTokenJob(
    private val realAid: String,
    context: Context?, request: ApiRequest,
    call:
    CommonCallBack<VisitorUserTokenResponse>?
) :
    BaseAccountApi<VisitorUserTokenResponse>(
        context, request, call
    ) {

    companion object {

        private const val TAG = "VisitorLoginJob"

        /**
         * visitorId goes out as a request header, not as a parameter. The callback is optional and
         * defaults to null.
         */
        fun getTokenBeatJob(
            context: Context?,
            realAid: String,
            visitorId: String,
            callBack: CommonCallBack<VisitorUserTokenResponse>? =
                null
        ):
                VisitorUserTokenJob {
            val request = ApiRequest.Builder()
                .url(BDAccountNetApi.getUrl("/passport/visitor_user/token/beat/"))
                .parameter("real_aid", realAid)
                .addHeader("x-tt-visitor-session-id", visitorId)
                .post()
            return VisitorUserTokenJob(realAid, context, request, callBack)
        }
    }


    /**
     * Result JSON set by parseData or onStatusError. It is null in transformResponse if neither
     * ran before it.
     */
    private var mResult: JSONObject? = null

    override fun transformResponse(
        success: Boolean,
        apiResponse: ApiResponse
    ): VisitorUserTokenResponse {
        val response = VisitorUserTokenResponse(success, 10055)
        response.result = mResult
        apiResponse.headers
            ?.forEach {
                // The header name is matched ignoring case, and empty values are skipped by the
                // takeIf below.
                if (it.name.equals("x-tt-visitor-session-id", true)) {
                    val realVisitorSessionId = it.value?.takeIf { value -> value.isNotEmpty() }
                    // The value is only written to the log, masked by getMixValue. The response
                    // keeps no session id.
                    realVisitorSessionId?.let { value ->
                        VisitorLogger.d(
                            TAG,
                            "do token/beat, xTtVisitorSessionId：${
                                BDAccountPlatformEntity.getMixValue(
                                    value
                                )
                            }"
                        )
                    }
                }
            }
        return response
    }

    override fun onStatusError(data: JSONObject?, result: JSONObject?) {
        mResult = result
    }

    override fun parseData(result: JSONObject?, data: JSONObject?) {
        mResult = result
    }

    override fun onSendEvent(response: VisitorUserTokenResponse?) {
        // Error code 0 means success, and successful beats send no monitor event at all.
        if (apiResponse.mError == 0) {
            return
        }
        val params = JSONObject()
        params.put("visitor_app_id", realAid)
        // The error code and message are taken from the inherited apiResponse, not from the parsed
        // result JSON.
        params.put("error_code", apiResponse.mError)
        params.put("error_msg", apiResponse.mErrorMsg)
        AccountMonitorUtil.event("passport_visitor_token_beat_err", null, null, response, params)
    }

}
