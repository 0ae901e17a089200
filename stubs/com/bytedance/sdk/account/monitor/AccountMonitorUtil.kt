// Stand-in for the account SDK's monitor helper: events built from an API answer (success, error code and message)
// or from the caller's params, sent through AccountMonitor.
package com.bytedance.sdk.account.monitor

import com.bytedance.sdk.account.api.call.BaseApiResponse
import com.bytedance.sdk.account.utils.toMaskedString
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
    fun event(event: String, platform: String?, type: String?, response: BaseApiResponse?, params: JSONObject?) {
        onEventV3(event, responseParams(platform, type, response).apply { params?.keys()?.forEach { putOpt(it, params.opt(it)) } })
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

    /** A stored token that matched the error template (only its masked form is sent). */
    @JvmStatic
    fun onTokenValueError(token: String?, template: String?, scene: String) {
        onEventV3("passport_token_value_error", JSONObject().put("token", token.toMaskedString()).putOpt("template", template).put("scene", scene))
    }

    @JvmStatic
    fun onSupplementValueError(supplement: String?, template: String?, headers: String?, scene: String) {
        onEventV3("passport_supplement_value_error", JSONObject().put("supplement", supplement.toMaskedString()).putOpt("template", template)
            .put("headers", headers.toMaskedString()).put("scene", scene))
    }

    @JvmStatic
    fun extraHeaderSpCheckResult(scene: String, modifyFlagResult: Int, checkResult: String, backupModifyFlagResult: Int, backupCheckResult: String, checkInterval: Long) {
        onEventV3("passport_extra_header_sp_check_result", JSONObject().put("scene", scene).put("modify_flag_result", modifyFlagResult)
            .put("check_result", checkResult).put("backup_modify_flag_result", backupModifyFlagResult)
            .put("backup_check_result", backupCheckResult).put("check_interval", checkInterval))
    }
}
