// Stand-in for the account SDK's monitor helper: events built from an API answer (success, error code and message)
// or from the caller's params, sent through AccountMonitor.
package com.bytedance.sdk.account.monitor

import com.bytedance.sdk.account.api.call.BaseApiResponse
import org.json.JSONObject

object AccountMonitorUtil {
    @JvmStatic
    fun onEventV3(event: String, params: JSONObject?) {
        AccountMonitor.onEvent(event, params)
    }

    /** An API call's outcome; [apiCall] (the caller's callback) is not reported. */
    @JvmStatic
    fun onEvent(event: String, platform: String?, type: String?, response: BaseApiResponse?, apiCall: Any?) {
        onEventV3(event, responseParams(platform, type, response))
    }

    @JvmStatic
    fun event(event: String, platform: String?, type: String?, response: BaseApiResponse?, params: Map<String, String?>?) {
        onEventV3(event, responseParams(platform, type, response).apply { params?.forEach { (k, v) -> putOpt(k, v) } })
    }

    @JvmStatic
    fun monitorInterceptorTime(data: JSONObject?) {
        onEventV3("passport_interceptor_time", data)
    }

    private fun responseParams(platform: String?, type: String?, response: BaseApiResponse?) = JSONObject().apply {
        putOpt("platform", platform)
        putOpt("type", type)
        put("status", if (response?.success == true) "success" else "fail")
        if (response != null && !response.success) {
            put("error_code", response.error)
            putOpt("fail_info", response.errorMsg)
        }
    }
}
