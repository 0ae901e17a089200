/*
 * Builds two analytics events for twice verification, a notify event and a result event, and sends
 * them through AccountMonitorUtil.onEventV3. Both events copy shared fields from the decision JSON
 * through addParamsFromDecision. Both methods catch any throwable and log it as a warning, so
 * reporting never throws to the caller.
 */
package com.bytedance.sdk.account.twiceverify

import android.text.TextUtils

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitorUtil

import org.json.JSONObject

object TwiceVerifyMonitorUtils {

    private const val TAG = "TwiceVerifyMonitorUtils"

    /**
     * 上报二次验证通知事件
     * @param decision 决策结果，可能包含 error_code, description, event_params
     */
    fun monitorVerifyNotify(decision: JSONObject) {
        try {
            val params = JSONObject()
            addParamsFromDecision(params, decision)
            AccountMonitorUtil.onEventV3("uc_verify_client_notify", params)
        } catch (t: Throwable) {
            AccountLog.w(TAG, "uc_verify_client_notify report error, ${t.message}")
        }
    }

    /**
     * 上报二次验证结果事件
     * @param decision 决策结果
     * @param errorCode 验证过程返回的错误码
     * @param errorMsg 验证过程返回的错误信息
     * @param verifyWay 验证方式
     */
    fun monitorVerifyResult(decision: JSONObject, errorCode: Int, errorMsg: String?, verifyWay: String?) {
        try {
            val params = JSONObject()
            params.put("error_code", errorCode)
            params.put("error_msg", errorMsg)
            params.put("verify_way", verifyWay)
            // Decision fields are added after the result fields, so an event_params key such as
            // error_code overwrites the value put above.
            addParamsFromDecision(params, decision)
            AccountMonitorUtil.onEventV3("uc_verify_client_result", params)
        } catch (t: Throwable) {
            AccountLog.w(TAG, "uc_verify_client_result report error, ${t.message}")
        }
    }

    /**
     * 从决策结果中提取公共参数
     */
    private fun addParamsFromDecision(params: JSONObject, decision: JSONObject) {
        // Missing keys fall back to an empty string or 0, so these three fields are present
        // whenever this method runs without throwing.
        params.put("account_flow", decision.optString("account_flow", ""))
        params.put("decision_error_code", decision.optInt("error_code", 0))
        params.put("decision_error_msg", decision.optString("description", ""))
        val eventParams = decision.optJSONObject("event_params")
        // Each non-empty key of event_params is copied flat into params and replaces any field of
        // the same name already there.
        if (eventParams != null && eventParams.length() > 0) {
            eventParams.keys().forEach { key ->
                if (!TextUtils.isEmpty(key)) {
                    params.put(key, eventParams.opt(key))
                }
            }
        }
    }

}
