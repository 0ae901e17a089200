// Stand-in for the account (passport) SDK's API job base: start() sends the request to the passport host off the
// main thread, hands the answer to the job (parseData on success, onStatusError otherwise), reports it and gives the
// job's response to the callback on the main thread; a failed answer's detail code and message go on the response.
package com.bytedance.sdk.account.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.call.BaseApiResponse
import com.bytedance.sdk.account.execute.ApiRequest
import com.bytedance.sdk.account.execute.ApiResponse
import com.ss.android.TTHeader
import org.json.JSONObject

abstract class BaseAccountApi<T : BaseApiResponse>(
    protected val mContext: Context?,
    protected val mApiRequest: ApiRequest,
    @JvmField protected val mApiCall: AbsApiCall<T>?,
) {
    protected abstract fun transformResponse(isApiSuccess: Boolean, apiResponse: ApiResponse): T

    /** [data] is the answer's "data" object, [origin] the whole answer. */
    protected abstract fun onStatusError(data: JSONObject?, origin: JSONObject?)

    /** [origin] is the whole answer, [data] its "data" object. */
    @Throws(Exception::class)
    protected abstract fun parseData(origin: JSONObject?, data: JSONObject?)

    abstract fun onSendEvent(response: T?)

    /** The last answer, as the job's event reads it. */
    protected var apiResponse = ApiResponse(mApiRequest)

    fun start() {
        ThreadPlus.submitRunnable {
            val response = execute()
            Handler(Looper.getMainLooper()).post { mApiCall?.onResponse(response) }
        }
    }

    private fun execute(): T {
        val apiResponse = ApiResponse(mApiRequest).apply { mRequestUrl = mApiRequest.url }
        this.apiResponse = apiResponse
        var detailCode = 0
        var success = false
        try {
            val (json, headers) = AccountNetwork.execute(mApiRequest.method, mApiRequest.url, mApiRequest.params, mApiRequest.headers)
            val data = json.optJSONObject("data")
            apiResponse.body = json
            apiResponse.headers = headers.map { TTHeader(it.first, it.second) }
            apiResponse.logId = headers["x-tt-logid"]
            if (json.optString("message") == "success") {
                parseData(json, data)
                success = true
            } else {
                apiResponse.mError = data?.optInt("error_code", -1) ?: -1
                apiResponse.mErrorMsg = data?.optString("description")
                detailCode = apiResponse.mError
                onStatusError(data, json)
            }
        } catch (e: Exception) {
            apiResponse.mError = -1
            apiResponse.mErrorMsg = e.message
        }
        return transformResponse(success, apiResponse).also {
            if (!success) {
                it.mDetailErrorCode = detailCode
                it.mDetailErrorMsg = apiResponse.mErrorMsg
            }
            onSendEvent(it)
        }
    }
}
