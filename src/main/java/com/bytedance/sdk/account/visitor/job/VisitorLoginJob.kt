/*
 * Builds a POST to the visitor-user login endpoint with real_aid as a parameter, and turns the
 * reply into a VisitorLoginResponse. Both parseData and onStatusError store the server's result
 * JSON in mResult. transformResponse then copies mResult into the response, together with the
 * session id it reads from the x-tt-visitor-session-id header. onSendEvent reports every login
 * call, whether it succeeds or fails, to the account monitor, tagged with the app id.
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
import com.bytedance.sdk.account.visitor.response.VisitorLoginResponse
import com.ss.android.account.model2.BDAccountPlatformEntity
import org.json.JSONObject

class VisitorLoginJob(
    private val realAid: String,
    context: Context?, request: ApiRequest,
    call:
    CommonCallBack<VisitorLoginResponse>?
) :
    BaseAccountApi<VisitorLoginResponse>(
        context, request, call
    ) {

    companion object {

        private const val TAG = "VisitorLoginJob"

        /**
         * The callback defaults to null, so a caller may build the job without one. The request
         * carries only the real_aid parameter.
         */
        fun getVisitorLoginJob(
            context: Context?,
            realAid: String,
            callBack: CommonCallBack<VisitorLoginResponse>? =
                null
        ):
                VisitorLoginJob {
            val request = ApiRequest.Builder()
                .url(BDAccountNetApi.getUrl("/passport/visitor_user/login/"))
                .parameter("real_aid", realAid)
                .post()
            return VisitorLoginJob(realAid, context, request, callBack)
        }
    }


    /**
     * Holds the result JSON from whichever of parseData or onStatusError ran. transformResponse
     * reads it, so it stays null there if neither ran first.
     */
    private var mResult: JSONObject? = null

    override fun transformResponse(success: Boolean, apiResponse: ApiResponse): VisitorLoginResponse {
        val response = VisitorLoginResponse(success, 10055)
        response.result = mResult
        apiResponse.headers
            ?.forEach {
                // The header name is matched ignoring case. If several headers match, each
                // non-empty value overwrites the last, so the final one wins.
                if (it.name.equals("x-tt-visitor-session-id", true)) {
                    // An empty header value counts as absent, which leaves xTtVisitorSessionId
                    // null.
                    val realVisitorSessionId = it.value?.takeIf { value -> value.isNotEmpty() }
                    realVisitorSessionId?.let { value ->
                        // 将 XTT 访客用户标识存在
                        response.xTtVisitorSessionId = value
                        // The id is logged only in mixed form through getMixValue, never raw.
                        VisitorLogger.d(TAG, "doVisitorLogin, xTtVisitorSessionId：${BDAccountPlatformEntity.getMixValue(value)}")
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

    override fun onSendEvent(response: VisitorLoginResponse?) {
        val params = JSONObject()
        params.put("visitor_app_id", realAid)
        // is_success is 1 only when the inherited apiResponse reports error code 0, and 0 for any
        // other code.
        params.put("is_success", if (apiResponse.mError == 0) 1 else 0)
        AccountMonitorUtil.event("passport_visitor_user_login", null, null, response, params)
    }

}
